/*
 * Wires the carrier one-click login into the login page. initSYSDK starts OneKeyAuth and keeps the
 * context and app id, initListener keeps the page's Activity and dialog, and doFreeLogin asks
 * OneKeyAuth for a token. On success the token and the stored app id go to MrGetphonePresent,
 * which continues through the given MrLoginPresent. On failure a toast is shown and the dialog
 * switches to code login. initSYSDK has to run before doFreeLogin, because the token request reads
 * mAppId.
 */
package com.callaren.sdk.shanyan;

import android.app.Activity;
import android.content.Context;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.present.login.MrGetphonePresent;
import com.callaren.sdk.present.login.MrLoginPresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ToastUtil;
import com.chuanglan.shanyan_sdk.OneKeyAuth;

/**
 * 闪验一键登录插件。MrLoginLayout 只通过反射使用它（无参构造、initSYSDK、initListener、doFreeLogin），
 * 没有这个类时登录页照常使用游客登录。
 * 一键登录：向运营商取本机的一次性 token，再由 MrGetphonePresent 换取本机号码并以此免验证码登录。
 */
public class ShanYanSdk {

    /**
     * Fallback context for doFreeLogin when initListener has not supplied an Activity.
     */
    private Context mCtx;
    private String mAppId;
    private Activity mAct;
    private MrLoginDialog mDialog;

    /**
     * 初始化闪验sdk
     */
    public void initSYSDK(Context context, String appId, String appKey) {
        mCtx = context;
        mAppId = appId;
        OneKeyAuth.init(context, appId, appKey);
    }

    /**
     * 记下登录页所在的 Activity 和登录对话框：取号结果在这个页面上处理，取不到 token 时转到短信验证码登录。
     */
    public void initListener(Activity activity, MrLoginDialog dialog) {
        mAct = activity;
        mDialog = dialog;
    }

    /**
     * 一键登录
     */
    public void doFreeLogin(final MrLoginPresent mrLoginPresent) {
        // The Activity wins when initListener has run. If neither init method ran, context is null
        // and the toast below is skipped, since showRawMsg returns on a null context.
        final Context context = mAct != null ? mAct : mCtx;
        OneKeyAuth.getToken(new OneKeyAuth.TokenListener() {
            @Override
            public void onToken(String token) {
                MrLogger.d("shanyan token : " + token);
                // The token is only logged and then handed on. The phone lookup and the login both
                // happen inside MrGetphonePresent.
                new MrGetphonePresent(context, mrLoginPresent, new RequestGetPhoneData(context, mAppId, token)).getPhone();
            }

            @Override
            public void onFailure(int code, String message) {
                MrLogger.d("shanyan token failed : " + code + " " + message);
                ToastUtil.showRawMsg(context, "一键登录失败，请使用验证码登录");
                // Null when initListener was never called; the user then only sees the toast.
                if (mDialog != null) {
                    mDialog.displayCodeLogin();
                }
            }
        });
    }
}
