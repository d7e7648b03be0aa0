/*
 * Passes the init model's result to a callback given by the caller. On success it first caches the
 * response as the shared init data and then calls onSuccess, so the callback can already read the
 * cached data. A failure goes straight to onFail. There is no view, so the view and cancel methods
 * do nothing and isViewAttached always returns false.
 */
package com.callaren.sdk.present.init;

import android.content.Context;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseInitData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrInitPresent implements MrBasePresent{
    private MrCallback<Void> initCallback;
    private Context mContext;

    public MrInitPresent(Context context, MrCallback<Void> callback){
        this.initCallback = callback;
        this.mContext = context;
    }

    @Override
    public void onModelSuccess(ResponseData data) {
        // The cast expects the model to deliver a ResponseInitData.
        DataCacheHandler.setResponseInitData((ResponseInitData)data);
        initCallback.onSuccess(null);
    }

    @Override
    public void onModelFail(MrError e) {
        initCallback.onFail(e);
    }


    @Override
    public void detachView(MrBaseView mrBaseView) {

    }

    @Override
    public void attachView(MrBaseView mrBaseView) {

    }

    @Override
    public boolean isViewAttached() {
        return false;
    }

    @Override
    public void cancelTask(int i) {

    }
}
