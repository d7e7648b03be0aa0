/*
 * Builds a login request whose only added key is type, which names the kind of login; subclasses
 * add their own credentials and share this endpoint.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.utils.MrRequestMap;

/*
 * user login
 */
public class RequestLoginData extends RequestData {

    public enum TYPE {
        R2, OPEN, TOKEN, FREE;

        @Override
        public String toString() {
            String ret = "undefined";
            switch (this) {
                case R2:
                    ret = "r2";
                    break;
                case OPEN:
                    ret = "open";
                    break;
                case TOKEN:
                    ret = "token";
                    break;
                case FREE:
                    ret = "free";
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    private TYPE type;

    public RequestLoginData(Context ctx, TYPE type) {
        super(ctx);

        this.type = type;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap params = super.buildRequestParams();

        // A null type passed to the constructor throws NullPointerException here.
        params.put("type", this.type.toString());

        return params;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.game-sdk.example/sdk/?ct=user&ac=login";
    }
}
