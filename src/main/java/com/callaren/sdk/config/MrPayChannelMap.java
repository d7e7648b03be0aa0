/*
 * Maps pay-type codes "1" to "3" to channel names through a table filled once at class load; any
 * other key, including null, yields an empty string.
 */
package com.callaren.sdk.config;

import java.util.HashMap;
import java.util.Map;

public class MrPayChannelMap {
    private static Map<String, String> PAY_CHANNEL = new HashMap<>();

    static {
        PAY_CHANNEL.put("1", "nowpay");
        PAY_CHANNEL.put("2", "alipay");
        PAY_CHANNEL.put("3", "swxpay");
    }

    public static String getChannel(String payType){
        if( PAY_CHANNEL.containsKey(payType) ){
            return PAY_CHANNEL.get(payType);
        }

        return "";
    }
}
