/*
 * No argument is passed; the call alone signals the permissions.
 */
package com.callaren.sdk.callback;

/**
 * 权限已获取的回调
 */
public interface MrPermsCallback {

    void onPermissions();
}
