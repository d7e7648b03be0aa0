/*
 * Logs in again with a phone and password using the same request type as username login. On
 * success it overwrites only the stored username, using the phone. One model reference is kept,
 * and cancelTask always targets it. Success and failure are both reported to the view under the
 * fixed id 1, whatever id a caller uses for cancelling.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestR2LoginData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrLoginModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;

public class MrSwitchByPhonePresent implements MrBasePresent {

    private Context mCtx;

    private MrBaseView mMrBaseView;
    private MrBaseModel mR2LoginModel;


    /**
     * Kept only so onModelSuccess can store it; the password is not kept.
     */
    private String phone;

    public MrSwitchByPhonePresent(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public void detachView(MrBaseView mrBaseView) {
        mMrBaseView = null;
    }

    @Override
    public void attachView(MrBaseView mrBaseView) {
        mMrBaseView = mrBaseView;
    }

    @Override
    public boolean isViewAttached() {
        return mMrBaseView != null;
    }


    public void doSwitch(String phone, String password) {
        this.phone = phone;

        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        // The phone fills the username argument of RequestR2LoginData.
        RequestR2LoginData requestData = new RequestR2LoginData(mCtx, phone, password);
        mR2LoginModel = new MrLoginModel(mCtx, this, requestData);
        mR2LoginModel.executeTask();
    }


    @Override
    public void cancelTask(int currentTask) {
        boolean success = false;
        if (mR2LoginModel != null) {
            success = mR2LoginModel.cancelTask();
        }
        //Notify UI about cancel task
        if (isViewAttached() && success) {
            mMrBaseView.onPresentError(currentTask, MrConstants.CANCEL_ERROR);
        }
    }

    @Override
    public void onModelSuccess(ResponseData response) {
        MrLogger.d("Login Model on success");

        // Only the username is overwritten. The stored user id, phone and password keep their old
        // values, and the response is not read.
        SharedPreferenceUtil.putUsername(mCtx, phone);

        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // The id is always 1 here, not a task constant.
            mMrBaseView.onPresentSuccess(1, response);
        }
    }

    @Override
    public void onModelFail(MrError mrError) {
        MrLogger.d("Login Model on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentError(1, mrError);
        }
    }
}
