/*
 * Runs the four requests of the login screen: username login, guest login, phone-plus-code login
 * and asking for a login code. Each start method builds a request, wraps it in a new model that
 * calls back into this object, and executes it. The id of the most recently started task is kept
 * in currentTask. The callbacks use it to report results and to choose which account fields go
 * into SharedPreferenceUtil. Requests still run and successes are still saved when no view is
 * attached; only the loading and result calls are skipped.
 */
package com.callaren.sdk.present.login;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestCodeData;
import com.callaren.sdk.entity.request.RequestFreeLoginData;
import com.callaren.sdk.entity.request.RequestGuestLoginData;
import com.callaren.sdk.entity.request.RequestR2LoginData;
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
import com.callaren.sdk.view.login.MrLoginLayout;

public class MrLoginPresent implements MrBasePresent {
    /**
     * Passed to every request and login model, and used for the preference and database writes on
     * success.
     */
    private Context mCtx;

    private MrBaseView mMrBaseView;

    /**
     * Each task kind has its own reference, and each start replaces it, so cancelTask can only
     * reach the latest request of that kind.
     */
    private MrBaseModel mFreeLoginModel;
    private MrBaseModel mR2LoginModel;
    private MrBaseModel mR2GuestLoginModel;
    private MrBaseModel mR2CodeModel;

    /**
     * Set before the model executes and read by both callbacks. If two logins overlap, every login
     * answer is handled as the later kind.
     */
    private int currentTask;
    private String username;
    /**
     * The response is never read for a password, so onModelSuccess saves this value from the last
     * login call.
     */
    private String password;

    public MrLoginPresent(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public void detachView(MrBaseView mrBaseView) {
        // The argument is ignored; whatever view is attached is cleared.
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

    /**
     * The credentials are stored before the request starts because the success handler saves this
     * same password locally.
     */
    public void login(String username, String password) {
        currentTask = MrLoginLayout.USERNAME_LOGIN;
        this.username = username;
        this.password = password;

        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        RequestR2LoginData requestData = new RequestR2LoginData(mCtx, username, password);
        mR2LoginModel = new MrLoginModel(mCtx, this, requestData);
        mR2LoginModel.executeTask();
    }

    public void guestLogin() {
        currentTask = MrLoginLayout.GUEST_LOGIN;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        RequestGuestLoginData requestData = new RequestGuestLoginData(mCtx);
        mR2GuestLoginModel = new MrLoginModel(mCtx, this, requestData);
        mR2GuestLoginModel.executeTask();
    }

    public void freeLogin(String phone, String code) {
        currentTask = MrLoginLayout.FREE_LOGIN;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        RequestFreeLoginData requestData = new RequestFreeLoginData(mCtx, phone, code);
        mFreeLoginModel = new MrLoginModel(mCtx, this, requestData);
        mFreeLoginModel.executeTask();
    }

    /**
     * The code request is typed LOGIN, and unlike the login models MrCodeModel gets no context.
     */
    public void doRequireCode(String phone) {
        currentTask = MrLoginLayout.REQUIRE_CODE;
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }

        RequestCodeData requestData = new RequestCodeData(mCtx, phone, RequestCodeData.Type.LOGIN);
        mR2CodeModel = new MrCodeModel(this, requestData);
        mR2CodeModel.executeTask();
    }

    @Override
    public void cancelTask(int taskId) {
        // Stays false when the id matches no case or that task was never started, so no cancel
        // error reaches the view.
        boolean success = false;
        switch (taskId) {
            //R2 Username Login TASK
            case MrLoginLayout.USERNAME_LOGIN:
                MrLogger.d("user cancel the username login task");
                if (mR2LoginModel != null) {
                    success = mR2LoginModel.cancelTask();
                }
                break;
            //R2 Guest Login TASK
            case MrLoginLayout.GUEST_LOGIN:
                MrLogger.d("user cancel the guest login task");
                if (mR2GuestLoginModel != null) {
                    success = mR2GuestLoginModel.cancelTask();
                }
                break;

            //R2 Free Login TASK
            case MrLoginLayout.FREE_LOGIN:
                MrLogger.d("user cancel the free login task");
                if (mFreeLoginModel != null) {
                    success = mFreeLoginModel.cancelTask();
                }

                break;

            //R2 Require Code TASK
            case MrLoginLayout.REQUIRE_CODE:
                MrLogger.d("user cancel the require code task");
                if (mR2CodeModel != null) {
                    success = mR2CodeModel.cancelTask();
                }
                break;
            default:
                break;
        }

        //Notify UI about cancel task
        if (isViewAttached() && success) {
            // Reported under the id passed in, not currentTask.
            mMrBaseView.onPresentError(taskId, MrConstants.CANCEL_ERROR);
        }
    }

    @Override
    public void onModelSuccess(ResponseData response) {
        //Get Code Model (its answer may arrive after a login has started)
        if (!(response instanceof ResponseLoginData)) {
            // Any response that is not ResponseLoginData counts as the code answer and is reported
            // under REQUIRE_CODE. It returns before any account data is written.
            MrLogger.d("Get Code Model on success");
            if (isViewAttached()) {
                mMrBaseView.dismissLoading();
                mMrBaseView.onPresentSuccess(MrLoginLayout.REQUIRE_CODE, response);
            }
            return;
        }

        //Login Model
        MrLogger.d("Login Model on success");
        ResponseLoginData responseLoginData = (ResponseLoginData) response;

        String loginUserId = responseLoginData.getUid();
        String loginName = responseLoginData.getUsername();
        String loginPhone = responseLoginData.getPhone();

        // The branch follows currentTask, not the response, so it reflects the login kind started
        // last.
        if (currentTask == MrLoginLayout.USERNAME_LOGIN) {
            SharedPreferenceUtil.putUserId(mCtx, loginUserId);
            SharedPreferenceUtil.putUsername(mCtx, loginName);
            SharedPreferenceUtil.putPassword(mCtx, password);

            // TextUtils.isEmpty is true for both null and "", so a missing phone is stored as "".
            if (TextUtils.isEmpty(loginPhone)) {
                SharedPreferenceUtil.putPhone(mCtx, "");
            } else {
                SharedPreferenceUtil.putPhone(mCtx, loginPhone);
            }

            // Only username login also inserts an account row, with the password, into the local
            // database.
            MrUserInfoDbHelper.AccountInfoEntity accountInfoEntity =
                    new MrUserInfoDbHelper.AccountInfoEntity(loginUserId, loginName, loginPhone, password);
            new MrUserInfoDbHelper(mCtx).insertAccountInfo(accountInfoEntity);
        } else if (currentTask == MrLoginLayout.GUEST_LOGIN) {
            SharedPreferenceUtil.putUserId(mCtx, loginUserId);
            if (TextUtils.isEmpty(loginPhone)) {
                SharedPreferenceUtil.putUsername(mCtx, "");
                SharedPreferenceUtil.putPhone(mCtx, "");
            } else {
                SharedPreferenceUtil.putPhone(mCtx, loginPhone);
                SharedPreferenceUtil.putUsername(mCtx, loginName);
            }
            SharedPreferenceUtil.putPassword(mCtx, "");
        } else if (currentTask == MrLoginLayout.FREE_LOGIN) {
            // The phone is stored as returned, without the empty check. The password and the
            // database are not touched, so values from an earlier login stay.
            SharedPreferenceUtil.putUserId(mCtx, loginUserId);
            SharedPreferenceUtil.putUsername(mCtx, loginName);
            SharedPreferenceUtil.putPhone(mCtx, loginPhone);
        }
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            mMrBaseView.onPresentSuccess(currentTask, response);
        }
    }

    @Override
    public void onModelFail(MrError mrError) {
        MrLogger.d("Login Model on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // A failure carries no task id, so it is reported under the most recently started
            // task.
            mMrBaseView.onPresentError(currentTask, mrError);
        }
    }
}
