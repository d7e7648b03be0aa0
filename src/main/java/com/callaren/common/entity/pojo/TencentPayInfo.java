/*
 * Adds a Tencent login's credentials to the order number and amount kept by ThirdPayInfo. Every
 * value is fixed at construction and exposed only through getters.
 */
package com.callaren.common.entity.pojo;

/**
 * A payment made through Tencent's platform, with the login credentials that platform needs to
 * confirm it.
 */
public class TencentPayInfo extends ThirdPayInfo {

    private String openid;
    private String openKey;
    private String payToken;
    private String pf;
    private String pfkey;
    private String loginType;

    public TencentPayInfo(String cno, int amt, String openid, String openKey, String payToken,
                          String pf, String pfkey, String loginType) {
        // The order number and amount are stored by ThirdPayInfo; only the credentials live here.
        super( cno, amt );
        this.openid = openid;
        this.openKey = openKey;
        this.payToken = payToken;
        this.pf = pf;
        this.pfkey = pfkey;
        this.loginType = loginType;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenKey() {
        return openKey;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getPf() {
        return pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getLoginType() {
        return loginType;
    }
}
