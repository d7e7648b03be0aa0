/*
 * Model contract: start or cancel a request task, and receive its success or failure.
 */
package com.callaren.sdk.model;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;

/**
 * 模型接口：执行、取消请求任务并处理结果
 */
public interface MrBaseModel {

    void executeTask();

    boolean cancelTask();

    void onOpSuccess(ResponseData data);

    void onOpFail(MrError error);
}
