/*
 * Registers an account with a username and password by running a login model with a register
 * request. On success it saves the credentials and the returned user id to shared preferences and
 * to the account database, then tells the view. Failures and cancels go only to the view. username
 * and password wait in fields until the success callback, so a second register call before the
 * first answers saves the newer pair.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestRegisterData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrLoginModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;

public class MrAccountRegisterPresent implements MrBasePresent {
    private Context mCtx;
    private MrBaseView mMrBaseView;
    private MrBaseModel mR2RegisterModel;
    private String      username;
    private String      password;

    public MrAccountRegisterPresent(Context ctx) {
        mCtx = ctx;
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
        if (mMrBaseView != null)
            return true;

        return false;
    }

    public void register(String username, String password) {
        this.username = username;
        this.password = password;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        // The last two arguments are fixed for every registration.
        RequestRegisterData requestData = new RequestRegisterData(mCtx, username, password, "user", "");
        mR2RegisterModel = new MrLoginModel(mCtx, this, requestData);
        mR2RegisterModel.executeTask();
    }

    @Override
    public void cancelTask(int taskId) {
        boolean interruptResult = false;

        if (mR2RegisterModel != null) {
            // The view gets the -3001 error only if the model confirms the interrupt. The error is
            // reported under the caller's taskId rather than 1.
            interruptResult = mR2RegisterModel.cancelTask();
        }

        if (isViewAttached() && interruptResult) {
            MrError error = new MrError(-3001, "USER CANCEL THE TASK");
            mMrBaseView.onPresentError(taskId, error);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("Login Model(As an account register model) on success");

        // The cast expects the model's answer to be a ResponseLoginData. Its uid becomes the
        // stored user id.
        ResponseLoginData responseLoginData = (ResponseLoginData)data;
        String userId = responseLoginData.getUid();
        SharedPreferenceUtil.putUsername(mCtx, username);
        SharedPreferenceUtil.putPassword(mCtx, password);
        // The phone is stored as empty, because a registration made here supplies none.
        SharedPreferenceUtil.putPhone(mCtx, "");
        SharedPreferenceUtil.putUserId(mCtx, userId);

        MrUserInfoDbHelper.AccountInfoEntity accountInfo = new MrUserInfoDbHelper.AccountInfoEntity(userId, username, "", password);
        MrUserInfoDbHelper accountInfoDbHelper = new MrUserInfoDbHelper(mCtx);
        // The account is saved whether or not a view is attached, so a detached screen still ends
        // with the account stored.
        accountInfoDbHelper.insertAccountInfo(accountInfo);

        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentSuccess(1, data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("Login Model(As an account register model) on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentError(1, error);
        }
    }
}
