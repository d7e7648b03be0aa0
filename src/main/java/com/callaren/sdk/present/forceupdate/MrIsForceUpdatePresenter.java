/*
 * Checks whether the app must be force-updated. doIsneedUpdate sends the request through a model,
 * and the answer goes to the caller's Boolean callback rather than to a view. For that reason the
 * view methods do nothing and isViewAttached always returns false. A forced update also queues an
 * update dialog before true is reported.
 */
package com.callaren.sdk.present.forceupdate;

import android.app.Activity;
import android.content.Context;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.dialog.MrUpdateAPKDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestIsForceUpdate;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResposeIsForceUpdate;
import com.callaren.sdk.handler.DialogManager;
import com.callaren.sdk.model.forceupdate.MrForcceUpdateModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrIsForceUpdatePresenter implements MrBasePresent {

	private Context mCtx;
	private MrCallback<Boolean> mrCallback;

	public MrIsForceUpdatePresenter(Context ctx, MrCallback<Boolean> callback) {
		mCtx = ctx;
		mrCallback = callback;
	}

	/**
	 * Each call builds a new request and model. The model keeps this presenter as its callback
	 * target, and no reference is stored here.
	 */
	public void doIsneedUpdate(){
		RequestIsForceUpdate requestIsForceUpdate = new RequestIsForceUpdate(mCtx);
		MrForcceUpdateModel model = new MrForcceUpdateModel(this, requestIsForceUpdate);
		model.executeTask();
	}

	@Override
	public void cancelTask(int taskId) {

	}

	@Override
	public void detachView(MrBaseView mrBaseLayout) {

	}

	@Override
	public void attachView(MrBaseView mrBaseLayout) {

	}

	@Override
	public boolean isViewAttached() {
		return false;
	}

	@Override
	public void onModelSuccess(ResponseData data) {
		// The cast expects the model to deliver a ResposeIsForceUpdate. Only a flag of exactly 1
		// counts as forced, so any other value, such as 0 or 2, reports false.
		ResposeIsForceUpdate updateData = (ResposeIsForceUpdate) data;
		if (updateData.getIsForceUpdate() == 1){
			// mCtx is cast to Activity for the dialog, and the dialog is queued in DialogManager
			// before the callback reports true.
			MrUpdateAPKDialog apkDialog = new MrUpdateAPKDialog((Activity) mCtx, data);
			DialogManager.getInstance().addDialog(apkDialog);
			mrCallback.onSuccess(true);
		} else {
			mrCallback.onSuccess(false);
		}
	}

	@Override
	public void onModelFail(MrError e) {
		// The model's error is passed to the caller unchanged.
		mrCallback.onFail(e);
	}
}
