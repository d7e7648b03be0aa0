/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's notification options
 * com.qiyukf.unicorn.api.StatusBarNotificationConfig, which no public registry serves. The app
 * only creates it with its defaults, so it declares nothing else.
 */
package com.qiyukf.unicorn.api;

/**
 * How new chat messages are announced in the status bar; the defaults are used.
 */
public class StatusBarNotificationConfig {

    public StatusBarNotificationConfig() {
    }
}
