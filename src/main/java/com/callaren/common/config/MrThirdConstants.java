/*
 * Builds the user and payment endpoint addresses from one protocol and host, so each public
 * address is a base path plus an ac query action.
 */
package com.callaren.common.config;

public class MrThirdConstants {

    private static final String MAIN_DOMAIN = "sdkapi.example";
    private static final String NET_PROTO = "https://";
    private static final String LOGIN_DOMAIN = NET_PROTO + "api3" + "." + MAIN_DOMAIN + "/user/";
    private static final String PAY_DOMAIN = NET_PROTO + "api3" + "." + MAIN_DOMAIN + "/pay/";
    public static final String ACTIVATE_URL = LOGIN_DOMAIN + "?ac=activate";
    public static final String LOGIN_URL = LOGIN_DOMAIN + "?ac=login";
    public static final String LOGIN_STATUS_URL = LOGIN_DOMAIN + "?ac=loginStatus";
    /**
     * Payment submission uses the bare pay path with no ac action, unlike the response and status
     * addresses below.
     */
    public static final String PAY_URL = PAY_DOMAIN;
    public static final String PAY_RESPONSE_URL = PAY_DOMAIN + "?ac=response";
    public static final String PAY_STATUS_URL = PAY_DOMAIN + "?ac=payStatus";

    /**
     * Left non-final, so unlike the addresses above it can be reassigned at run time.
     */
    public static String THIRD_ACTIVATE_FLAG = "R2CNACTIVATEFLAG";

}
