/*
 * Base for presenters that run one model task behind a loading indicator. A subclass supplies the
 * model through buildModel. startUp shows loading on the attached view, if there is one, then
 * builds and runs a new model on every call. The model calls back onModelSuccess or onModelFail,
 * which dismiss loading and report under task id 1. With no view attached, results are only
 * logged.
 */
package com.callaren.sdk.present.loading;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.MrBaseView;

public abstract class MrLoadingPresent implements MrBasePresent {
    protected Context context;
    private MrViewModel model;
    private MrBaseView loadingLayout;

    public MrLoadingPresent(Context context) {
        this.context = context;
    }

    @Override
    public void detachView(MrBaseView mrBaseView) {
        loadingLayout = null;
    }

    @Override
    public void attachView(MrBaseView mrBaseView) {
        loadingLayout = mrBaseView;
    }

    /**
     * 调用此接口发起此present的全部任务
     */
    public void startUp() {
        if (isViewAttached()) {
            loadingLayout.showLoading();
        }

        // Each call builds a new model, so a later cancelTask reaches only the most recent run.
        model = buildModel();
        model.executeTask();
    }

    @Override
    public boolean isViewAttached() {
        if (this.loadingLayout != null) {
            return true;
        }
        return false;
    }

    @Override
    public void cancelTask(int taskId) {
        // The taskId argument is ignored. The cancel error reaches the view only when the model
        // reports that it really interrupted the task.
        boolean interrupt = false;

        if (this.model != null) {
            interrupt = this.model.cancelTask();
        }

        if (isViewAttached() && interrupt) {

            loadingLayout.onPresentError(1, MrConstants.CANCEL_ERROR);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("MrLoadingPresent onModelSuccess");
        if (isViewAttached()) {
            loadingLayout.dismissLoading();
            loadingLayout.onPresentSuccess(1, data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("MrLoadingPresent onModelFail");
        if (isViewAttached()) {
            loadingLayout.dismissLoading();
            loadingLayout.onPresentError(1, error);
        }
    }

    protected abstract MrViewModel buildModel();
}
