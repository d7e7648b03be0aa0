/*
 * Builds a third-party or guest login: the parent fixes type to open, and this class adds the
 * openid and the opentype code.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

public class RequestOpenLoginData extends RequestLoginData {

    public enum OPENTYPE {
        GUEST, WECHAT, QQ;

        @Override
        public String toString() {
            String ret = "-1";
            switch (this) {
                case GUEST:
                    ret = "1";
                    break;
                case WECHAT:
                    ret = "2";
                    break;
                case QQ:
                    ret = "3";
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    private String openId;
    private OPENTYPE openType;

    public RequestOpenLoginData(Context ctx, String openId, OPENTYPE openType) {
        super(ctx, TYPE.OPEN);

        this.openId = openId;
        this.openType = openType;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();

        params.put("openid", this.openId);
        // A null openType throws NullPointerException here, while a null openId is put as it is.
        params.put("opentype", this.openType.toString());

        return params;
    }
}
