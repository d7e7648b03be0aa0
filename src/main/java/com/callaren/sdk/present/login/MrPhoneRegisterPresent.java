/*
 * Runs phone registration: first a register-type code request, then a register request built from
 * phone, password and code and executed through MrLoginModel. doRegsiter keeps the phone and
 * password, because the success handler saves them along with the uid and username from the
 * response. The id reported on success comes from the response type, but failures use currentTask.
 * As in the other presenters, results reach the view only while one is attached.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestCodeData;
import com.callaren.sdk.entity.request.RequestRegisterData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrCodeModel;
import com.callaren.sdk.model.login.MrLoginModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.view.login.MrPhoneRegisterLayout;

public class MrPhoneRegisterPresent implements MrBasePresent {

    private Context mCtx;

    private MrBaseView mMrBaseView;

    /**
     * Each start replaces the matching reference, so only the latest request of each kind can be
     * cancelled.
     */
    private MrBaseModel mR2RegisterModel;
    private MrBaseModel mR2CodeModel;

    private int currentTask;
    private String phone;
    /**
     * Saved on success in place of any phone or password in the response.
     */
    private String password;

    public MrPhoneRegisterPresent(Context mCtx) {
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

    public void doRequireCode(String phone) {
        currentTask = MrPhoneRegisterLayout.REQUIRE_CODE;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        // Same code model as the login screen, but typed REGISTER.
        RequestCodeData requestData = new RequestCodeData(mCtx, phone, RequestCodeData.Type.REGISTER);
        mR2CodeModel = new MrCodeModel(this, requestData);
        mR2CodeModel.executeTask();
    }

    public void doRegsiter(String phone, String password, String code) {
        currentTask = MrPhoneRegisterLayout.REGISTER;
        this.phone = phone;
        this.password = password;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        // The fixed string "phone" goes into the request next to the user's values.
        RequestRegisterData requestData = new RequestRegisterData(mCtx, phone, password, "phone", code);
        mR2RegisterModel = new MrLoginModel(mCtx, this, requestData);
        mR2RegisterModel.executeTask();
    }

    @Override
    public void cancelTask(int taskId) {
        // Stays false for an unknown id or a task never started, so no error is sent.
        boolean success = false;
        switch (taskId) {
            //R2 Phone Register TASK
            case MrPhoneRegisterLayout.REGISTER:
                if (mR2RegisterModel != null) {
                    MrLogger.d("user cancel the phone register task");
                    success = mR2RegisterModel.cancelTask();
                }
                break;

            //R2 Require Code
            case MrPhoneRegisterLayout.REQUIRE_CODE:
                if(mR2CodeModel != null){
                    MrLogger.d("user cancel the require code task");
                    success = mR2CodeModel.cancelTask();
                }
                break;
            default:
                break;
        }

        //Notify UI about cancel task
        if (isViewAttached() && success) {
            // Every successful cancel builds a new MrError with code -3001 and this message.
            MrError mrError = new MrError(-3001, "USER CANCEL THE TASK");
            mMrBaseView.onPresentError(taskId, mrError);
        }
    }

    @Override
    public void onModelSuccess(ResponseData response) {
        MrLogger.d("Phone Register MODEL on success");
        // The task this answer belongs to: a code answer may arrive after the register has started.
        int taskId = response instanceof ResponseLoginData ? MrPhoneRegisterLayout.REGISTER : MrPhoneRegisterLayout.REQUIRE_CODE;

        // The uid and username come from the response; the phone and password come from the fields
        // set in doRegsiter. The same four values also go into a new account row in the database.
        if (taskId == MrPhoneRegisterLayout.REGISTER) {
            ResponseLoginData responseLoginData = (ResponseLoginData) response;
            String loginUserId = responseLoginData.getUid();
            String loginName = responseLoginData.getUsername();
            SharedPreferenceUtil.putUserId(mCtx, loginUserId);
            SharedPreferenceUtil.putUsername(mCtx, loginName);
            SharedPreferenceUtil.putPhone(mCtx, phone);
            SharedPreferenceUtil.putPassword(mCtx, password);

            MrUserInfoDbHelper.AccountInfoEntity accountInfoEntity =
                    new MrUserInfoDbHelper.AccountInfoEntity(loginUserId, loginName, phone, password);
            new MrUserInfoDbHelper(mCtx).insertAccountInfo(accountInfoEntity);
        }
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentSuccess(taskId, response);
        }
    }

    @Override
    public void onModelFail(MrError mrError) {
        MrLogger.d("FPhone Register MODEL on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // No id comes with a failure, so it is reported under the task started last.
            mMrBaseView.onPresentError(currentTask, mrError);
        }
    }
}
