/*
 * Builds an account binding request for either a phone number or a third-party openid. The caller
 * picks one setter first, and every key is put whether or not that setter filled it.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.utils.MrRequestMap;

public class RequestBindData extends RequestData {

    /**
     * 绑定类型
     * 1:手机绑定
     */
    private String type;

    /**
     * 手机号码
     */
    private String phone;

    /**
     * 验证码
     */
    private String verify;

    /**
     * 密码
     */
    private String password;


    /**
     * 如果是微信、QQ，绑定功能时使用
     */
    private String openid;

    public RequestBindData(Context ctx) {
        super(ctx);
    }

    /**
     * 手机号绑定时，使用该方法填入参数
     * 设置type值为1
     */
    public void setPhoneBindType(String phone, String verify, String pwd) {
        // Phone binding is fixed to type "1"; openid is left untouched, so it keeps any value from
        // an earlier setOpenBindType call.
        this.type = "1";
        this.phone = phone;
        this.verify = verify;
        this.password = pwd;
    }

    /**
     * 微信、QQ号绑定时使用，除该方法中的参数外，其他参数默认设为空
     * @param openid 第三方账号的openid
     * @param type 绑定类型
     */
    public void setOpenBindType(String openid, String type) {
        this.type = type;
        this.openid = openid;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        params.put("type", type);
        // The login token is read when the parameters are built, not stored in the object, so the
        // request carries whatever token is saved at that moment.
        params.put("token", MrLoginTokenUtil.getToken(mCtx));
        params.put("phone", phone);
        params.put("verify", verify);
        // RequestData replaces this value with an encrypted Base64 form before signing.
        params.put("password", password);
        params.put("openid", openid);
        return params;

    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=user&ac=bind";
    }
}
