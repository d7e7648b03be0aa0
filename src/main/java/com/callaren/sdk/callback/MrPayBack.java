/*
 * CommonMrSdk fires it once and then drops it from DataCacheHandler.
 */
package com.callaren.sdk.callback;

/**
 * 从支付应用返回游戏时的回调
 */
public interface MrPayBack {

    void onPayBack();
}
