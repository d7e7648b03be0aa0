/*
 * Reports the result of a Tencent payment. It extends the payment-result request and adds the
 * order number, login tokens, amount and login type from the pay info to the inherited parameters.
 * It sends them to the pay response address and exposes the same pay info through getThirdPayInfo.
 */
package com.callaren.common.entity.request.tencent;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.common.entity.pojo.TencentPayInfo;
import com.callaren.common.entity.pojo.ThirdPayInfo;
import com.callaren.common.entity.request.ThirdRequestPayResultData;
import com.callaren.sdk.utils.MrRequestMap;

public class TencentRequestPayResultData extends ThirdRequestPayResultData {

    private TencentPayInfo tencentPayInfo;

    public TencentRequestPayResultData(Context context, TencentPayInfo tencentPayInfo) {
        super( context );
        this.tencentPayInfo = tencentPayInfo;
    }

    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap map = super.buildRequestParams();

        map.put( "cno", tencentPayInfo.getCno() );
        map.put( "openid", tencentPayInfo.getOpenid() );
        map.put( "openkey", tencentPayInfo.getOpenKey() );
        map.put( "pay_token", tencentPayInfo.getPayToken() );
        map.put( "pf", tencentPayInfo.getPf() );
        map.put( "pfkey", tencentPayInfo.getPfkey() );
        // The amount goes through String.valueOf so it is sent as text like the other parameters.
        map.put( "amt", String.valueOf( tencentPayInfo.getAmt() ) );
        map.put( "login_type", tencentPayInfo.getLoginType() );

        return map;
    }

    @Override
    public ThirdPayInfo getThirdPayInfo() {
        // Returns the object given to the constructor, typed as the general pay info so code using
        // the parent type can read it.
        return tencentPayInfo;
    }

    @Override
    public String getRequestUrl() {
        return MrThirdConstants.PAY_RESPONSE_URL;
    }
}
