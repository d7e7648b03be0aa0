/*
 * Login response that lets the parent parse the JSON first, then also reads the isNeedUpBind flag
 * and a password from the same data object.
 */
package com.callaren.common.entity.response;

import com.callaren.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

public class ThirdResponseLoginData extends ResponseLoginData {

    private String mIsNeedUpBind;
    private String mPassword;

    public ThirdResponseLoginData(String jsonStr) {
        super( jsonStr );
    }

    @Override
    protected void parseData(JSONObject data) {
        super.parseData( data );
        // Missing keys fall back to "0" for the bind flag and an empty password.
        mIsNeedUpBind = data.optString( "isNeedUpBind", "0" );
        mPassword = data.optString( "password", "" );
    }

    public String getNeedUpBind() {
        return mIsNeedUpBind;
    }

    public String getPassword() {
        return mPassword;
    }
}
