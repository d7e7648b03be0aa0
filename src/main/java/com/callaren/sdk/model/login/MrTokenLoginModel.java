/*
 * Runs a login request for an Activity, showing a loading dialog while it runs and reporting to an
 * MrCallback instead of a presenter. It reuses MrLoginModel's reply handling, so the user type and
 * token are stored before the overridden onOpSuccess dismisses the dialog and calls back. onOpFail
 * likewise dismisses the dialog and hands the MrError to the callback.
 */
package com.callaren.sdk.model.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.widget.MrLoadingView;

public class MrTokenLoginModel extends MrLoginModel {
	
	private MrCallback<ResponseLoginData> mCallback;
	private MrLoadingView mLoadingView;
	
	public MrTokenLoginModel(Activity activity, RequestData requestData, MrCallback<ResponseLoginData> callback) {
		// The application context becomes mCtx and the presenter is null. This works because both
		// result callbacks are overridden here and neither touches mR2Present.
		super(activity.getApplicationContext(), null, requestData);
		mCallback = callback;
		
		int loadingStyle = ResourceUtil.getStyleIdentifer(mCtx, "loadingDialogStyle");
		mLoadingView = new MrLoadingView(activity, loadingStyle);
		mLoadingView.setCancelable(false);
		// If the dialog is cancelled, the running task is cancelled and the callback receives
		// CANCEL_ERROR.
		mLoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
				// 失败回调
				if (mCallback != null) {
					mCallback.onFail(MrConstants.CANCEL_ERROR);
				}
			}
		});
	}
	
	@Override
	public void executeTask() {
		// The dialog is shown before the request starts, so either result callback has a visible
		// dialog to dismiss.
		mLoadingView.show();
		execute(mRequestData);
	}

	@Override
	public void onOpSuccess(ResponseData responseData) {
		mLoadingView.dismiss();
		// 成功回调
		if (mCallback != null) {
			mCallback.onSuccess((ResponseLoginData) responseData);
		}
	}

	@Override
	public void onOpFail(MrError mrError) {
		mLoadingView.dismiss();
		// 失败回调
		if (mCallback != null) {
			mCallback.onFail(mrError);
		}
	}

}
