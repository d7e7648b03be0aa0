/*
 * Runs two independent lookups for a target user: the detailed profile and a WeChat code. Each
 * lookup builds its own model, which reports back to this presenter. Results go to the attached
 * view, if there is one, tagged 100 or 101. Successes are tagged by response type, while failures
 * are tagged by currentTask, which names only the query started last. Queries never show loading,
 * but both callbacks dismiss it.
 */
package com.callaren.sdk.present.loading;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestUserDetailInfoData;
import com.callaren.sdk.entity.request.RequestWeChatCodeData;
import com.callaren.sdk.entity.response.ResponeWxCodeData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.userinfo.MrQueryUserDetailInfoModel;
import com.callaren.sdk.model.userinfo.MrQueryWxCodeModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.view.MrBaseView;

public class MrQueryUserDetailInfoPresent implements MrBasePresent {
    /**
     * Task ids passed to the view in onPresentSuccess and onPresentError, so the view can tell
     * which query answered.
     */
    public static final int  QUERY_USER_DETAIL_INFO = 100;
    public static final int  QUERY_USER_WX_CODE = 101;
    private Context         mCtx;
    private MrBaseView      mMrBaseView;

    private MrBaseModel     mR2QueryUserDetailInfoModel;
    private MrBaseModel     mR2QueryUserWxCodeModel;
    /**
     * Each query call overwrites this. For example, starting the detail query and then the WX code
     * query leaves it at 101.
     */
    private int             currentTask;

    public MrQueryUserDetailInfoPresent(Context ctx) { mCtx = ctx; }

    public void queryUserDetailInfo(String targetUserId) {
        currentTask = QUERY_USER_DETAIL_INFO;
        RequestUserDetailInfoData requesData = new RequestUserDetailInfoData(mCtx, targetUserId);
        mR2QueryUserDetailInfoModel = new MrQueryUserDetailInfoModel(mCtx, this, requesData);
        mR2QueryUserDetailInfoModel.executeTask();
    }

    public void queryUserWXCode(String targetUserId) {
        currentTask = QUERY_USER_WX_CODE;
        RequestWeChatCodeData requestWeChatCodeData = new RequestWeChatCodeData(mCtx, targetUserId);
        mR2QueryUserWxCodeModel = new MrQueryWxCodeModel(mCtx, this, requestWeChatCodeData);
        mR2QueryUserWxCodeModel.executeTask();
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
        if (mMrBaseView != null)
            return true;

        return false;
    }

    @Override
    public void cancelTask(int taskId) {
        // query tasks are not cancellable
        isViewAttached();
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        MrLogger.d("Query Model on success");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // Reported under the query whose answer type it has, so one started later does not retag it.
            mMrBaseView.onPresentSuccess(data instanceof ResponeWxCodeData ? QUERY_USER_WX_CODE : QUERY_USER_DETAIL_INFO, data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        MrLogger.d("QueryUserDetailInfo Model on fail");
        if (isViewAttached()) {
            mMrBaseView.dismissLoading();
            // The failure is labelled with currentTask, so it is reported under whichever query
            // was started last.
            mMrBaseView.onPresentError(currentTask, error);
        }
    }
}
