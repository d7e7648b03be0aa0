package com.callaren.sdk.present.message;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestMessageDetailData;
import com.callaren.sdk.entity.request.RequestMessageHasNewData;
import com.callaren.sdk.entity.request.RequestMessageListData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseMessageHasNewData;
import com.callaren.sdk.entity.response.ResponseMessageListData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.message.MrGetMessageDetailModel;
import com.callaren.sdk.model.message.MrGetMessageHasNewModel;
import com.callaren.sdk.model.message.MrGetMessageListModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

/**
 * Presenter for the three message requests. It keeps one model per request kind and reports each
 * result to the attached view, tagged with the id of its request; a failure, which names no
 * request, with the id of the latest one.
 */
public class MrMessagePresent implements MrBasePresent{
    private Context mCtx;
    private MrBaseView mrMessageView;

    public static final int GET_MESSAGE_HAS_NEW = 6000;
    public static final int GET_MESSAGE_LIST = 6001;
    public static final int GET_MESSAGE_DETAIL = 6002;

    /**
     * Each request method sets this before its model starts, and failures report under it. If a
     * second request starts before the first returns, a failure of the first is tagged with the
     * second request's id.
     */
    private int currentTask;

    private MrBaseModel mrGetMessageHasNewModel;
    private MrBaseModel mrGetMessageListModel;
    private MrBaseModel mrGetMessageDetailModel;

    public MrMessagePresent(Context ctx){
        this.mCtx = ctx;
    }

    /**
     * 获取是否有新消息
     * @param token
     */
    public void getMessageHasNew(String token){
        // Set before executeTask so that a callback arriving during execution is already tagged
        // with this id.
        currentTask = GET_MESSAGE_HAS_NEW;
        RequestMessageHasNewData data = new RequestMessageHasNewData(mCtx, token);
        mrGetMessageHasNewModel = new MrGetMessageHasNewModel(this,data);
        mrGetMessageHasNewModel.executeTask();
    }

    /**
     * 获取消息列表
     * @param token
     */
    public void getMessageList(String token){
        currentTask = GET_MESSAGE_LIST;
        RequestMessageListData data = new RequestMessageListData(mCtx, token);
        mrGetMessageListModel = new MrGetMessageListModel(this,data);
        mrGetMessageListModel.executeTask();
    }

    /**
     * 获取消息详情
     * @param token
     * @param msgId
     */
    public void getMessageDetail(String token,int msgId,int pushType){
        currentTask = GET_MESSAGE_DETAIL;
        // msgId and pushType are sent as decimal strings, for example 42 becomes "42".
        RequestMessageDetailData data = new RequestMessageDetailData(mCtx, token, String.valueOf(msgId),String.valueOf(pushType));
        mrGetMessageDetailModel = new MrGetMessageDetailModel(this,data);
        mrGetMessageDetailModel.executeTask();
    }

    @Override
    public void detachView(MrBaseView view) {
        if(mrMessageView!=null){
            mrMessageView = null;
        }
    }

    @Override
    public void attachView(MrBaseView view) {
        this.mrMessageView = view;
    }

    @Override
    public boolean isViewAttached() {
        return mrMessageView!=null;
    }

    /**
     * Only the model for the given id is cancelled. An unknown id, or a model that was never
     * started, leaves isCancel false and nothing is reported.
     */
    @Override
    public void cancelTask(int taskId) {
        boolean isCancel = false;
        switch (taskId){
            case GET_MESSAGE_HAS_NEW:
                if(mrGetMessageHasNewModel!=null){
                    isCancel=mrGetMessageHasNewModel.cancelTask();
                }
                break;

            case GET_MESSAGE_LIST:
                if(mrGetMessageListModel!=null){
                    isCancel=mrGetMessageListModel.cancelTask();
                }
                break;

            case GET_MESSAGE_DETAIL:
                if(mrGetMessageDetailModel!=null){
                    isCancel=mrGetMessageDetailModel.cancelTask();
                }
                break;
        }

        // The view gets CANCEL_ERROR only when the model confirms the cancel and a view is
        // attached.
        if(isViewAttached()&&isCancel){
            mrMessageView.onPresentError(taskId, MrConstants.CANCEL_ERROR);
        }
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        // With no view attached, the result is dropped. A result is reported under the id of the
        // request whose response type it has, so one started later does not retag it.
        if(isViewAttached()){
            int task = data instanceof ResponseMessageHasNewData ? GET_MESSAGE_HAS_NEW
                    : data instanceof ResponseMessageListData ? GET_MESSAGE_LIST : GET_MESSAGE_DETAIL;
            mrMessageView.onPresentSuccess(task,data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        if(isViewAttached()){
            mrMessageView.onPresentError(currentTask,error);
        }
    }
}
