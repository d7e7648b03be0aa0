/*
 * Builds the request that sends a verification code to a phone, tagged with the purpose of the
 * code as a one-digit type.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/*
* @function 发送验证码
* */
public class RequestCodeData extends RequestData {

    public enum Type {

        REGISTER, BIND, PWD, LOGIN;

        @Override
        public String toString() {
            String ret = "undefined";
            switch (this) {
                case REGISTER:
                    ret = "1";
                    break;
                case BIND:
                    ret = "2";
                    break;
                case PWD:
                    ret = "3";
                    break;
                case LOGIN:
                    ret = "4";
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    private String phone;
    private Type type;

    // 构造函数
    public RequestCodeData(Context ctx, String phone, Type type) {
        super(ctx);
        this.phone = phone;
        this.type = type;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();
        params.put("phone", phone);
        // A null type throws NullPointerException here, because toString is called on it.
        params.put("type", type.toString());
        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=user&ac=send";
    }


}
