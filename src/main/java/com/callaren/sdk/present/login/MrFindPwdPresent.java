/*
 * Resets a password by phone in two steps: request a reset code, then submit phone, code and new
 * password. Each step runs its own model that reports back here and sets currentTask, which labels
 * failures. Successes are labelled by response type. A reset success changes the locally stored
 * password only when the reset phone matches the phone in preferences, and then rewrites the
 * account row. The view is told after that.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestCodeData;
import com.callaren.sdk.entity.request.RequestPwdData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponsePwdData;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrCodeModel;
import com.callaren.sdk.model.login.MrPwdModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.view.login.MrFindPwdLayout;

public class MrFindPwdPresent implements MrBasePresent {
    private Context     mCtx;
    private MrBaseView  mMrBaseView;

    private MrBaseModel mR2CodeModel;
    private MrBaseModel mR2PwdModel;
    /**
     * Holds the last task started. Only onModelFail reads it.
     */
    private int         currentTask;
    private String      phone;
    /**
     * phone and password are kept from doFindPwd until the reset answer arrives, so a second reset
     * before the first answers overwrites them.
     */
    private String      password;

    public MrFindPwdPresent(Context ctx) {
        mCtx = ctx;
    }

    public void doRequireCode(String phone) {
        // task 11: require password reset code
        currentTask = MrFindPwdLayout.REQUIRE_CODE;

        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        RequestCodeData requestData = new RequestCodeData(mCtx, phone, RequestCodeData.Type.PWD);
        mR2CodeModel = new MrCodeModel(this, requestData);
        mR2CodeModel.executeTask();
    }

    public void doFindPwd(String phone, String code, String password) {
        // task 12: reset password by phone
        currentTask = MrFindPwdLayout.FIND_PWD;
        this.phone = phone;
        this.password = password;

        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        // The argument order here is phone, password, code, which differs from the order of
        // doFindPwd's parameters.
        RequestPwdData requestData = new RequestPwdData(mCtx, phone, password, code);
        mR2PwdModel = new MrPwdModel(this, requestData);
        mR2PwdModel.executeTask();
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

        // A task id other than REQUIRE_CODE or FIND_PWD interrupts nothing and sends no error.
        switch (taskId) {
            case MrFindPwdLayout.REQUIRE_CODE:
                if (mR2CodeModel != null) {
                    MrLogger.d("user cancel the require code task");
                    interruptResult = mR2CodeModel.cancelTask();
                }
                break;
            case MrFindPwdLayout.FIND_PWD:
                if (mR2PwdModel != null) {
                    MrLogger.d("user cancel the find pwd task");
                    interruptResult = mR2PwdModel.cancelTask();
                }
                break;
        }

        if (isViewAttached() && interruptResult) {
            // The same -3001 code the register presenter uses, reported under the cancelled
            // taskId.
            MrError error = new MrError(-3001, "USER CANCEL THE TASK");
            mMrBaseView.onPresentError(taskId, error);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("Find PWD MODEL on success");
        // The task this answer belongs to: a code answer may arrive after the reset has started.
        int taskId = data instanceof ResponsePwdData ? MrFindPwdLayout.FIND_PWD : MrFindPwdLayout.REQUIRE_CODE;
        // The new password is kept only for the stored account the reset phone belongs to.
        if (taskId == MrFindPwdLayout.FIND_PWD && this.phone.equals(SharedPreferenceUtil.getPhone(mCtx))) {
            // The check calls equals on this.phone, so doFindPwd must have run before a reset
            // answer arrives. For example, a reset of phone A with phone A stored saves the new
            // password, while a stored phone B, or none, skips the save.
            SharedPreferenceUtil.putPassword(mCtx, password);
            // The row is rebuilt from the stored id, username and phone; only the password is new.
            String userId = SharedPreferenceUtil.getUserId(mCtx);
            String username = SharedPreferenceUtil.getUsername(mCtx);
            String phone = SharedPreferenceUtil.getPhone(mCtx);
            MrUserInfoDbHelper.AccountInfoEntity accountInfo = new MrUserInfoDbHelper.AccountInfoEntity(userId, username, phone, password);
            MrUserInfoDbHelper accountInfoDbHelper = new MrUserInfoDbHelper(mCtx);
            accountInfoDbHelper.insertAccountInfo(accountInfo);

        }

        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentSuccess(taskId, data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("Find PWD MODEL on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentError(currentTask, error);
        }
    }
}
