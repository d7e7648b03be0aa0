/*
 * Sends a real-name verification request built from the user's id, name, id number and full name,
 * and reports the outcome to the attached view. Every result and error goes out under task id 0,
 * since there is only one request kind; with no view attached, the outcome is dropped.
 */
package com.callaren.sdk.present.realname;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestRealnameData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.realname.MrRealnameModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrRealnamePresent implements MrBasePresent {

    private Context mCtx;

    private MrBaseView mrRealnameAuthLayout;

    private MrBaseModel mrRealnameModel;

    public MrRealnamePresent(Context mCtx){
        this.mCtx = mCtx;
    }

    @Override
    public void detachView(MrBaseView view) {
        // Clears the view regardless of which view is passed in.
        if(mrRealnameAuthLayout!=null){
            mrRealnameAuthLayout = null;
        }
    }

    @Override
    public void attachView(MrBaseView view) {
        this.mrRealnameAuthLayout = view;
    }

    @Override
    public boolean isViewAttached() {
        return mrRealnameAuthLayout!=null;
    }

    @Override
    public void cancelTask(int taskId) {

    }

    public void doRealnameAuth(String uid,String username,String idcardnum,String fullname){
        RequestRealnameData data = new RequestRealnameData(mCtx,uid,username,idcardnum,fullname);
        // Each call replaces the stored model; cancelTask is empty, so a running model is not
        // stopped from here.
        mrRealnameModel = new MrRealnameModel(this,data);
        mrRealnameModel.executeTask();
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        if (isViewAttached()) {
            mrRealnameAuthLayout.onPresentSuccess(0,data);
        }
    }

    @Override
    public void onModelFail(MrError error) {
        if (isViewAttached()) {
            mrRealnameAuthLayout.onPresentError(0,error);
        }
    }
}
