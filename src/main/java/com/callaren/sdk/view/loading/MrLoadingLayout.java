/*
 * Connects a MrLoadingPresent to a modal loading dialog and a typed MrCallback: startUp stores the
 * callback, attaches this object as the presenter's view and starts the presenter. The presenter
 * then calls showLoading and dismissLoading and reports its result, which is passed on to the
 * callback. Cancelling the dialog asks the presenter to cancel its task.
 */
package com.callaren.sdk.view.loading;

import android.app.Activity;
import android.content.DialogInterface;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.present.loading.MrLoadingPresent;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.widget.MrLoadingView;

public class MrLoadingLayout<T extends ResponseData> implements MrBaseView {

    /**
     * Built in the constructor with the loadingDialogStyle style resolved by name.
     */
    private MrLoadingView mMrLoadingView;

    private MrLoadingPresent mMrLoadingPresent;

    private MrCallback<T> mCallback;

    public MrLoadingLayout(Activity activity) {
        int style = ResourceUtil.getStyleIdentifer(activity, "loadingDialogStyle");
        mMrLoadingView = new MrLoadingView(activity,style);
        mMrLoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The presenter is only set in startUp, so this check covers a cancel that comes
                // before it.
                if (mMrLoadingPresent != null)
                    mMrLoadingPresent.cancelTask(1);
            }
        });
    }


    /**
     * The callback is stored before the presenter starts, so a result it reports reaches the
     * callback; a second call replaces both.
     */
    public void startUp(MrLoadingPresent present,MrCallback<T> callback){
        mCallback = callback;
        mMrLoadingPresent = present;
        mMrLoadingPresent.attachView(this);
        mMrLoadingPresent.startUp();
    }

    @Override
    public void showLoading() {
        if (mMrLoadingView != null)
            mMrLoadingView.show();
    }

    @Override
    public void dismissLoading() {
        if (mMrLoadingView != null)
            mMrLoadingView.dismiss();
    }

    @Override
    public void onPresentError(int requestCode, MrError error) {
        if(mCallback != null)
            mCallback.onFail(error);
    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {
        // The cast to T is unchecked, so T must match the response type the presenter delivers;
        // without a callback the result is dropped.
        if(mCallback != null)
            mCallback.onSuccess((T)data);
    }
}
