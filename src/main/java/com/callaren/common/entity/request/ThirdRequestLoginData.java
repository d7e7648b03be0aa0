/*
 * Login request carrying a third-party login's identity and payment tokens. The constructor keeps
 * the login info and reads the platform type from metadata. buildRequestParams then appends them
 * to the parent class's common parameters for the login address.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.common.entity.pojo.TencentLoginInfo;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrRequestMap;

public class ThirdRequestLoginData extends RequestData {

    private TencentLoginInfo loginInfo;

    private String openType;//MR的登录类型，区别于第三方登陆

    public ThirdRequestLoginData(Context ctx, TencentLoginInfo loginInfo) {
        super( ctx );
        this.loginInfo = loginInfo;
        // Read once at construction, so the request sends the platform type found at that moment.
        this.openType = MetadataHelper.getMrPlatform( ctx );
    }


    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap map = super.buildRequestParams();

        // A null login info given to the constructor only fails here, when parameters are built,
        // not when the request is created.
        map.put( "openid", loginInfo.getOpenId() );
        map.put( "opentype", openType );
        map.put( "openkey", loginInfo.getOpenkey() );

        map.put( "pay_token", loginInfo.getPayToken() );
        map.put( "pf", loginInfo.getPf() );
        map.put( "pfkey", loginInfo.getPfkey() );
        map.put( "login_type", loginInfo.getLoginType() );

        return map;
    }

    @Override
    public String getRequestUrl() {
        return MrThirdConstants.LOGIN_URL;
    }

}
