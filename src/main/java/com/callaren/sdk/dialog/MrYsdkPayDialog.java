/*
 * Hosts the MrYsdkPayLayout pay page in a full-screen translucent dialog and passes its outcome to
 * the caller's MrCallback. The layout is created the first time the window attaches and
 * initialised again on each later attach. callbackOnSuccess and callbackOnError notify the caller
 * and close both the layout and the dialog.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.pay.MrYsdkPayLayout;

public class MrYsdkPayDialog extends MrBaseDialog {

    private Activity mAct;
    private MrPayEntity mMrPayEntity;
    private MrYsdkPayLayout mrYsdkPayLayout;
    private MrCallback<Void> mMrCallback;

    public MrYsdkPayDialog(Activity context, MrPayEntity payEntity, MrCallback<Void> callback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mMrPayEntity = payEntity;
        mAct = context;
        mMrCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MrLogger.d("MrPayDialog onCreate()");
        super.onCreate(savedInstanceState);
    }

    /**
     * Building the page here rather than in onCreate means init runs again whenever the window is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        MrLogger.d("MrPayDialog onAttachedToWindow()");
        super.onAttachedToWindow();
        init();
    }

    private void init() {
        displayPayWebViewLayout();
    }


    public void displayPayWebViewLayout() {
        if (mrYsdkPayLayout == null) {
            mrYsdkPayLayout = new MrYsdkPayLayout(this, mAct);
        }

        mrYsdkPayLayout.init();
    }

    public MrPayEntity getMrPayEntity() {
        return mMrPayEntity;
    }

    /**
     * Success reaches the caller on the main thread one second later, after the layout and this
     * dialog are already dismissed; a null callback skips only the notification.
     */
    public void callbackOnSuccess() {
        //延迟1秒回调支付成功
        if (mMrCallback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMrCallback.onSuccess(null);
                }
            }, 1000);
        }

        // mrYsdkPayLayout is set in onAttachedToWindow, so calling this before the dialog is shown
        // throws NullPointerException.
        mrYsdkPayLayout.dismiss();
        dismiss();
    }

    public void callbackOnError(MrError error) {
        if (mMrCallback != null) {
            // Errors are delivered at once, before dismissal, unlike the delayed success.
            mMrCallback.onFail(error);
        }

        mrYsdkPayLayout.dismiss();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Before the layout exists, back cancels the payment with error -1; after that, the
        // layout's close decides what happens.
        if (mrYsdkPayLayout != null) {
            mrYsdkPayLayout.close();
        } else {
            callbackOnError(new MrError(-1, "取消支付"));
        }
    }


}
