/*
 * Queries a user's real-name state and acts on a dialog rather than a view: the view methods are
 * empty and isViewAttached returns false. A caller first hands over a dialog with attachDialog,
 * then calls doQueryRealnameState with one of the two task ids. The id is stored in curTask and
 * decides in the callbacks what a result does. For the prompt task a state of 0 queues the dialog
 * with DialogManager; for the user-center task the dialog, which must then be an
 * MrUserCenterDialog, shows either the auth form or the saved name and id number.
 */
package com.callaren.sdk.present.realname;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.dialog.MrBaseDialog;
import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestRealnameStateData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseRealnameStateData;
import com.callaren.sdk.handler.DialogManager;
import com.callaren.sdk.model.realname.MrQueryRealnameStateModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseView;

public class MrQueryRealnameStatePresent implements MrBasePresent {
    /***
     * 未实名认证弹框
     */
    public static final int QUERY_REALNAME_STATE_TASK = 3000;

    /***
     * 用户中心点击实名认证，查询实名状态
     */
    public static final int USERCENTER_QUERY_REALNAME_STATE_TASK = 3001;

    private Context mCtx;
    private MrBaseDialog mrBaseDialog;

    /**
     * Task id of the latest query; a second query before the first returns changes how the first
     * result is handled.
     */
    private int curTask;

    public MrQueryRealnameStatePresent(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public void detachView(MrBaseView view) {

    }

    @Override
    public void attachView(MrBaseView view) {

    }

    @Override
    public boolean isViewAttached() {
        return false;
    }

    public void attachDialog(MrBaseDialog mrBaseDialog) {
        this.mrBaseDialog = mrBaseDialog;
    }

    @Override
    public void cancelTask(int taskId) {

    }

    public void doQueryRealnameState(int taskId, String uid, String username) {
        curTask = taskId;
        RequestRealnameStateData data = new RequestRealnameStateData(mCtx, uid, username);
        // The model is held only in a local, so nothing here can cancel it, and cancelTask is
        // empty.
        MrQueryRealnameStateModel mrQueryRealnameModel = new MrQueryRealnameStateModel(this, data);
        mrQueryRealnameModel.executeTask();
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        if (curTask == QUERY_REALNAME_STATE_TASK) {
            // The cast expects the model to return ResponseRealnameStateData; any state other than
            // 0 leaves the dialog unqueued.
            ResponseRealnameStateData stateData = (ResponseRealnameStateData) data;

            if (stateData.getState() == 0) {
                DialogManager.getInstance().addDialog(mrBaseDialog);
            }
        } else if (curTask == USERCENTER_QUERY_REALNAME_STATE_TASK) {
            // Throws ClassCastException unless attachDialog was given an MrUserCenterDialog.
            MrUserCenterDialog mrUserCenterDialog = (MrUserCenterDialog) mrBaseDialog;
            ResponseRealnameStateData stateData = (ResponseRealnameStateData) data;
            int state = stateData.getState();
            String fullname = stateData.getFullname();
            String idcardnum = stateData.getIdcardnum();
            if (state == 0)
                mrUserCenterDialog.showRealNameAuth();
            else if (state == 1)
                mrUserCenterDialog.showRealNameAuthSuccess(stateData.getFullname(), stateData.getIdcardnum());
            else if (state == 2) {
                // State 2 shows the saved details only when both name and id number are present;
                // for example, an empty idcardnum falls back to the auth form. States other than
                // 0, 1 and 2 show nothing.
                if (TextUtils.isEmpty(fullname) || TextUtils.isEmpty(idcardnum)) {
                    mrUserCenterDialog.showRealNameAuth();
                } else{
                    mrUserCenterDialog.showRealNameAuthSuccess(stateData.getFullname(), stateData.getIdcardnum());
                }
            }
        }
    }

    @Override
    public void onModelFail(MrError error) {
        // Only the user-center task surfaces a failure, as a toast; failures of the prompt task
        // stay silent.
        if (curTask == USERCENTER_QUERY_REALNAME_STATE_TASK) {
            //用户中心加载实名失败
            String err = error.getMsg();
            // A null or empty message from the error is replaced with a fixed fallback text.
            if (TextUtils.isEmpty(err))
                err = "\u67e5\u8be2\u5b9e\u540d\u72b6\u6001\u5931\u8d25";
            ToastUtil.showRawMsg(mCtx, err);
        }
    }
}
