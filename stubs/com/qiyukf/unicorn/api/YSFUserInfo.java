/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's user info
 * com.qiyukf.unicorn.api.YSFUserInfo, which no public registry serves. Only the members the
 * app's code uses are declared.
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    /**
     * The app's own id of the user.
     */
    public String userId;

    /**
     * The user's details as a JSON array of {key, value, label, index, hidden} fields.
     */
    public String data;
}
