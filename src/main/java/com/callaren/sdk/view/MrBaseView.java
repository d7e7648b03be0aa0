/*
 * Contract that presenters call back into: they show and hide the loading indicator and report
 * each request's outcome by its task id.
 */
package com.callaren.sdk.view;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;

/**
 * 视图接口：加载框与展示器结果
 */
public interface MrBaseView {

    void showLoading();

    void dismissLoading();

    /**
     * taskId is the layout's own task constant, for example REQUIRE_CODE or REGISTER in
     * MrPhoneRegisterLayout.
     */
    void onPresentError(int taskId, MrError error);

    void onPresentSuccess(int taskId, ResponseData data);
}
