/*
 * Handles the result of a third-party login request and passes it on to the caller's callback. On
 * success it stores the returned account locally before notifying the caller: the uid goes into
 * DataCacheHandler, the uid, username, password and phone go into SharedPreferenceUtil, and an
 * account row is written through MrUserInfoDbHelper. A failure is passed straight to the callback.
 * The view hooks are empty, so no view is ever tracked.
 */
package com.callaren.common.present.login;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.common.entity.response.ThirdResponseLoginData;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;

public class MrThirdLoginPresent implements MrBasePresent {

    private MrCallback<ThirdResponseLoginData> loginDataMrCallback;
    private Context context;

    public MrThirdLoginPresent(Context context, MrCallback<ThirdResponseLoginData> loginDataMrCallback) {
        this.loginDataMrCallback = loginDataMrCallback;
        this.context = context;
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        // The cast assumes the model always delivers a ThirdResponseLoginData; any other
        // ResponseData subtype throws ClassCastException here.
        ThirdResponseLoginData responseLoginData = (ThirdResponseLoginData) data;
        String username = responseLoginData.getUsername();
        String uid = responseLoginData.getUid();
        String phone = responseLoginData.getPhone();
        // Only an exactly empty username skips saving; because "".equals(null) is false, a null
        // username still goes through the save path.
        if (!"".equals(username)) {
            //cache in Data Cache
            DataCacheHandler.setUserid(uid);
            //save sharepreference
            SharedPreferenceUtil.putUserId(context, uid);
            SharedPreferenceUtil.putUsername(context, username);
            SharedPreferenceUtil.putPassword(context, responseLoginData.getPassword());
            // A null or empty phone is stored as "", so the preference never holds null.
            if (TextUtils.isEmpty(phone)) {
                SharedPreferenceUtil.putPhone(context, "");
            } else {
                SharedPreferenceUtil.putPhone(context, phone);
            }
            //持久化用户列表
            MrUserInfoDbHelper.AccountInfoEntity entity = new MrUserInfoDbHelper.AccountInfoEntity(uid, username, phone, responseLoginData.getPassword());
            MrUserInfoDbHelper dbHelper = new MrUserInfoDbHelper(context);
            dbHelper.insertAccountInfo(entity);
        }
        // The caller is notified in both cases, whether or not anything was saved above.
        loginDataMrCallback.onSuccess(responseLoginData);
    }

    @Override
    public void onModelFail(MrError e) {
        loginDataMrCallback.onFail(e);
    }

    @Override
    public void attachView(MrBaseView mvpView) {

    }

    @Override
    public boolean isViewAttached() {
        // Always false, because attachView keeps no reference.
        return false;
    }

    @Override
    public void cancelTask(int taskId) {

    }

    @Override
    public void detachView(MrBaseView view) {

    }
}
