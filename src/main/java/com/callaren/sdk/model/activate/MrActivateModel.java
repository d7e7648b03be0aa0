/*
 * Sends an activation request off the calling thread and, on the success code, persists both an
 * activation flag and the activation time through MrActivateFlagUtil. It uses the same
 * fire-and-forget pattern as MrActivateLoginModel: a one-shot executor runs NetworkUtil.doRequest
 * and then handleResponse, and no presenter or caller is told the outcome.
 */
package com.callaren.sdk.model.activate;

import android.content.Context;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseActivateData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.utils.MrActivateFlagUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MrActivateModel implements MrBaseModel {

    private RequestData requestData;
    private Context context;

    public MrActivateModel(Context context, RequestData requestData) {
        this.requestData = requestData;
        this.context = context;
    }

    @Override
    public void executeTask() {
        // The executor is shut down right after the task is submitted. The task still runs to
        // completion and no thread is left behind.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        ex.execute(new Runnable() {
            @Override
            public void run() {
                String s = NetworkUtil.doRequest(requestData);
                handleResponse(s);
            }
        });
        ex.shutdown();
    }

    @Override
    public boolean cancelTask() {
        // Always false, because no handle to the running request is kept.
        return false;
    }

    /**
     * The flag and the time are written together and only on RESPONSE_SUCCESS. Any other code
     * leaves both stored values as they were.
     */
    private void handleResponse(String s) {
        ResponseActivateData activateData = new ResponseActivateData(s);
        if (activateData.getCode() == MrConstants.RESPONSE_SUCCESS) {
            MrLogger.d("Activate successfully");
            MrActivateFlagUtil.saveFlag(context);
            MrActivateFlagUtil.saveActivateTime(context);
        }
    }

    @Override
    public void onOpSuccess(ResponseData data) {
    }

    @Override
    public void onOpFail(MrError error) {
    }
}
