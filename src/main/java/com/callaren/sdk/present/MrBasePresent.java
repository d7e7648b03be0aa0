/*
 * Presenter contract linking a view to a model, with task cancellation by id and the model's
 * success and failure.
 */
package com.callaren.sdk.present;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.view.MrBaseView;

/**
 * 展示器接口：连接视图与模型
 */
public interface MrBasePresent {

    void attachView(MrBaseView view);

    void detachView(MrBaseView view);

    boolean isViewAttached();

    void cancelTask(int taskId);

    void onModelSuccess(ResponseData data);

    void onModelFail(MrError error);
}
