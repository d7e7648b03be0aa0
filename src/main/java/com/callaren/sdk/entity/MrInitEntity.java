/*
 * Init settings that CommonMrSdk.init hands unchanged to the platform's init.
 */
package com.callaren.sdk.entity;

/**
 * 初始化参数
 */
public class MrInitEntity {

    /** 调试模式，打开日志 */
    private boolean debug;

    /** QQ会员礼包的通知地址 */
    private String giftNotifyUrl;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGiftNotifyUrl() {
        return giftNotifyUrl;
    }

}
