/*
 * Presenter with no view. Every method is empty, and isViewAttached always returns false, so
 * nothing reacts to a role report's outcome.
 */
package com.callaren.sdk.present.role;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

/**
 * 角色上报展示器：上报没有界面，结果不需要处理
 */
public class MrRoleInfoPresent implements MrBasePresent {

    @Override
    public void attachView(MrBaseView view) {
    }

    @Override
    public void detachView(MrBaseView view) {
    }

    @Override
    public boolean isViewAttached() {
        // Always false, because attachView stores nothing.
        return false;
    }

    @Override
    public void cancelTask(int taskId) {
    }

    @Override
    public void onModelSuccess(ResponseData data) {
    }

    @Override
    public void onModelFail(MrError error) {
    }
}
