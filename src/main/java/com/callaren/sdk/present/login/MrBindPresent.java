/*
 * Binds a phone to the current account in two steps: request a verification code, then bind with
 * phone, code and password. Each step builds its own model with this presenter as the callback and
 * sets currentTask, which labels failures. Successes are labelled by response type. A bind success
 * updates the stored username and phone, then writes an account row from the user id already in
 * preferences and the password kept by doBind. Cancel acts on the model that matches the given
 * task id.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestBindData;
import com.callaren.sdk.entity.request.RequestCodeData;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrBindModel;
import com.callaren.sdk.model.login.MrCodeModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.view.login.MrBindLayout;

public class MrBindPresent implements MrBasePresent {
    private Context     mCtx;

    private MrBaseModel mR2CodeModel;
    private MrBaseModel mR2BindModel;
    private MrBaseView  mMrBaseView;
    /**
     * Holds the last task started, REQUIRE_CODE or BIND. Only onModelFail reads it.
     */
    private int         currentTask;
    /**
     * Kept from doBind until the bind answer arrives, so it can be saved in the account row.
     */
    private String    mPassword;

    public MrBindPresent(Context ctx) {
        mCtx = ctx;
    }

    public void doRequireCode(String phone) {
        // task 31: require bind code
        currentTask = MrBindLayout.REQUIRE_CODE;

        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        RequestCodeData requestData = new RequestCodeData(mCtx, phone, RequestCodeData.Type.BIND);
        // A new code model for each request, so cancelling REQUIRE_CODE reaches only the latest
        // one.
        mR2CodeModel = new MrCodeModel(this, requestData);
        mR2CodeModel.executeTask();
    }

    public void doBind(String phone, String code, String password) {
        // task 32: bind phone
        currentTask = MrBindLayout.BIND;
        this.mPassword = password;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        RequestBindData requestData = new RequestBindData(mCtx);
        requestData.setPhoneBindType(phone, code, password);
        mR2BindModel = new MrBindModel(this, requestData);
        mR2BindModel.executeTask();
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

    @Override
    public void cancelTask(int taskId) {
        boolean interruptResult = false;

        // A task id that matches no case leaves interruptResult false, so nothing is reported.
        switch (taskId) {
            case MrBindLayout.REQUIRE_CODE:
                if (mR2CodeModel != null) {
                    MrLogger.d("user cancel the require code task");
                    interruptResult = mR2CodeModel.cancelTask();
                }
                break;
            case MrBindLayout.BIND:
                if (mR2BindModel != null) {
                    MrLogger.d("user cancel the bind task");
                    interruptResult = mR2BindModel.cancelTask();
                }
                break;
        }

        if (isViewAttached() && interruptResult) {
            // The view hears of the cancel only when the model confirms the interrupt, and under
            // the task id that was cancelled.
            MrError error = new MrError(MrConstants.RESPONSE_FAIL_CODE.CANCEL, "USER CANCEL THE TASK");
            mMrBaseView.onPresentError(taskId, error);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("BIND MODEL on success");
        // The task this answer belongs to: a code answer may arrive after the bind has started.
        int taskId = data instanceof ResponseBindData ? MrBindLayout.BIND : MrBindLayout.REQUIRE_CODE;

        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // The view is told before the account is saved below.
            mMrBaseView.onPresentSuccess(taskId, data);
        }

        if (taskId == MrBindLayout.BIND) {
            ResponseBindData bindData = (ResponseBindData)data;
            // The bind answer does not carry the user id; it is read from preferences, so the row
            // gets whatever id is already stored there.
            String userId = SharedPreferenceUtil.getUserId(mCtx);
            String username = bindData.getUsername();
            String phone = bindData.getPhone();
            SharedPreferenceUtil.putUsername(mCtx, username);
            SharedPreferenceUtil.putPhone(mCtx, phone);

            MrUserInfoDbHelper.AccountInfoEntity accountInfo = new MrUserInfoDbHelper.AccountInfoEntity(userId, username, phone, mPassword);
            MrUserInfoDbHelper accountInfoDbHelper = new MrUserInfoDbHelper(mCtx);
            // The row is written even when no view is attached.
            accountInfoDbHelper.insertAccountInfo(accountInfo);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("BIND MODEL on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentError(currentTask, error);
        }
    }
}
