/*
 * Holds a user's real-name verification state together with the real name and the identity card
 * number.
 */
package com.callaren.sdk.entity;

/**
 * 该类是实名认证的信息封装类
 */
public class MrRealNameInfo {

    /**
     * 是否已经实名
     * true:已实名
     * false:未实名
     */
    private boolean isRealNameAuthentication;

    /**
     * 真实名称
     */
    private String realname;

    /**
     * 身份证号码
     */
    private String identityCardNum;

    /**
     * Leaves the flag false and both strings null until the setters fill them.
     */
    public MrRealNameInfo() {
    }

    /**
     * Stores the three values as given; the flag is not derived from whether the name or the
     * number is present, so a caller can set it to true with empty details.
     */
    public MrRealNameInfo(boolean isRealNameAuthentication, String realname, String identityCardNum) {
        this.isRealNameAuthentication = isRealNameAuthentication;
        this.realname = realname;
        this.identityCardNum = identityCardNum;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdentityCardNum() {
        return identityCardNum;
    }

    public void setIdentityCardNum(String identityCardNum) {
        this.identityCardNum = identityCardNum;
    }

    public boolean isRealNameAuthentication() {
        return isRealNameAuthentication;
    }

    public void setRealNameAuthentication(boolean realNameAuthentication) {
        isRealNameAuthentication = realNameAuthentication;
    }
}
