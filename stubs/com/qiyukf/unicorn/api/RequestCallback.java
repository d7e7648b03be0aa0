/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's result callback
 * com.qiyukf.unicorn.api.RequestCallback, which no public registry serves. Only the members the
 * app's code uses are declared.
 */
package com.qiyukf.unicorn.api;

public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
