/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's init options
 * com.qiyukf.unicorn.api.YSFOptions, which no public registry serves. Only the members the app's
 * code uses are declared.
 */
package com.qiyukf.unicorn.api;

public class YSFOptions {

    /**
     * How new messages are announced in the status bar.
     */
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
