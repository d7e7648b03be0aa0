/*
 * Fetches the terms info with one request and passes the response to the view unchanged. Nothing
 * is stored. A single model reference is kept, and cancelTask always targets it. Results are
 * reported under the fixed id 1, while a cancel is reported under whatever id the caller passes.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestTermsData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.login.MrTermsModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.MrBaseView;

public class MrTermsPresent implements MrBasePresent {

    private Context mCtx;

    private MrBaseView mMrBaseView;
    private MrBaseModel mR2TermsModel;

    public MrTermsPresent(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public void detachView(MrBaseView mrBaseView) {
        mMrBaseView = null;
    }

    @Override
    public void attachView(MrBaseView mrBaseView) {
        mMrBaseView = mrBaseView;
    }

    @Override
    public boolean isViewAttached() {
        return mMrBaseView != null;
    }

    public void queryTermsInfo() {
        if (isViewAttached()) {
            mMrBaseView.showLoading();
        }
        // Each call makes a new model and drops the old reference, so a request still running from
        // an earlier call can no longer be cancelled.
        RequestTermsData requestData = new RequestTermsData(mCtx);
        mR2TermsModel = new MrTermsModel(this, requestData);
        mR2TermsModel.executeTask();
    }


    @Override
    public void cancelTask(int currentTask) {
        boolean success = false;
        if (mR2TermsModel != null) {
            success = mR2TermsModel.cancelTask();
        }
        //Notify UI about cancel task
        if (isViewAttached() && success) {
            mMrBaseView.onPresentError(currentTask, MrConstants.CANCEL_ERROR);
        }
    }

    @Override
    public void onModelSuccess(ResponseData response) {
        MrLogger.d("Terms Model on success");

        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // The view always gets id 1 here, whatever id cancelTask was given.
            mMrBaseView.onPresentSuccess(1, response);
        }
    }

    @Override
    public void onModelFail(MrError mrError) {
        MrLogger.d("Terms Model on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // Failures use the same fixed id 1, so success and failure match in the view.
            mMrBaseView.onPresentError(1, mrError);
        }
    }
}
