/*
 * Drives two payment requests, the item query and the order placement, for an attached view. Each
 * request method records its id in mCurrentTask, shows loading on the view, and starts a fresh
 * model that calls back into onModelSuccess or onModelFail. Those callbacks dismiss loading and
 * report under mCurrentTask, so a later request retags the result of an earlier one still in
 * flight. cancelTask asks the matching model to stop and reports a cancel error only if it did.
 * The view must be attached before a request for it to see loading or results; with no view,
 * results are dropped.
 */
package com.callaren.sdk.present.pay;

import android.app.Activity;
import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.request.RequestPlaceOrderData;
import com.callaren.sdk.entity.request.RequestQueryItemData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.pay.MrPayPlaceOrderModel;
import com.callaren.sdk.model.pay.MrPayQueryItemModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.view.pay.MrPayWebViewLayout;

/**
 * Presenter for the item query and the order placement. It reports to the attached view
 * under mCurrentTask.
 */
public class MrPayPresent implements MrBasePresent {

    /**
     * Id of the most recently started request, taken from MrPayWebViewLayout; both callbacks
     * branch on it and report under it.
     */
    private int mCurrentTask;

    private Activity mAct;
    private Context mCtx;

    private MrBaseView mMrBaseView;


    private MrBaseModel mR2PayQueryItemModel;
    private MrBaseModel mR2PayOrderModel;
    private MrBaseModel mR2PayPayModel;

    private String cno;
    private String channel;

    /**
     * The application context, not the activity, is what the request data objects receive.
     */
    public MrPayPresent(Activity act) {
        mAct = act;
        mCtx = mAct.getApplicationContext();
    }

    @Override
    public void detachView(MrBaseView view) {
        // Clears the view whatever argument is passed, so callbacks arriving afterwards report
        // nothing.
        mMrBaseView = null;
    }

    @Override
    public void attachView(MrBaseView view) {
        this.mMrBaseView = view;
    }

    @Override
    public boolean isViewAttached() {
        return mMrBaseView != null;
    }

    public void queryItemInfo(String pid) {
        // Set before the model starts, so the callback for this request finds QUERY.
        mCurrentTask = MrPayWebViewLayout.QUERY;
        if (isViewAttached())
            mMrBaseView.showLoading();

        RequestQueryItemData data = new RequestQueryItemData(mCtx, pid);
        // A new model replaces the previous one, so cancelTask(QUERY) reaches only the latest
        // query.
        mR2PayQueryItemModel = new MrPayQueryItemModel(this, data);
        mR2PayQueryItemModel.executeTask();
    }


    public void placeOrder(MrPayEntity payEntity, String lastloginTime) {
        mCurrentTask = MrPayWebViewLayout.ORDER;
        if (isViewAttached())
            mMrBaseView.showLoading();

        RequestPlaceOrderData data = new RequestPlaceOrderData(mCtx, payEntity, lastloginTime);
        // As with the query, only the latest order model is kept for cancelTask to reach.
        mR2PayOrderModel = new MrPayPlaceOrderModel(this, data);
        mR2PayOrderModel.executeTask();
    }

    public void pay(String channel, String cno, String amount) {

    }

    @Override
    public void cancelTask(int taskId) {

        // cancel becomes true only when the model says it stopped. Only then does the view get
        // error CANCEL under the given id. Other ids do nothing.
        boolean cancel = false;
        switch (taskId) {
            case MrPayWebViewLayout.QUERY:
                MrLogger.d("user cancel the query product info task");
                cancel = mR2PayQueryItemModel.cancelTask();
                break;

            case MrPayWebViewLayout.ORDER:
                MrLogger.d("user cancel the place order task");
                cancel = mR2PayOrderModel.cancelTask();
                break;

        }

        if (isViewAttached() && cancel) {
            // The cancel error is built here with the CANCEL code rather than coming from the
            // model.
            MrError error = new MrError(MrConstants.RESPONSE_FAIL_CODE.CANCEL, "USER CANCEL THE TASK");
            mMrBaseView.onPresentError(taskId, error);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("Pay MODEL on Success");

        // Only QUERY and ORDER show a loading indicator, so only they dismiss it. PAY results are
        // forwarded directly, and any other id is ignored. A detached view gets nothing.
        if (mCurrentTask == MrPayWebViewLayout.QUERY || mCurrentTask == MrPayWebViewLayout.ORDER) {
            if (isViewAttached()) {
                mMrBaseView.dismissLoading();
                mMrBaseView.onPresentSuccess(mCurrentTask, data);
            }
        } else if (mCurrentTask == MrPayWebViewLayout.PAY && isViewAttached()) {
            mMrBaseView.onPresentSuccess(mCurrentTask, data);
        }

    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("Pay MODEL on fail");
        // Mirrors onModelSuccess: the same ids decide whether loading is dismissed, and the error
        // goes out under mCurrentTask.
        if (mCurrentTask == MrPayWebViewLayout.QUERY || mCurrentTask == MrPayWebViewLayout.ORDER) {
            if (isViewAttached()) {
                mMrBaseView.dismissLoading();
                mMrBaseView.onPresentError(mCurrentTask, error);
            }
        } else if (mCurrentTask == MrPayWebViewLayout.PAY && isViewAttached()) {
            mMrBaseView.onPresentError(mCurrentTask, error);
        }
    }


}
