/*
 * Runs a network request off the main thread through AsyncTask. executeTask starts it with the
 * stored RequestData, doInBackground sends that through NetworkUtil.doRequest, and the raw
 * response string goes to the subclass's handleResponse on the UI thread.
 */
package com.callaren.sdk.model;

import android.os.AsyncTask;

import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.NetworkUtil;

public abstract class MrViewModel extends AsyncTask<RequestData, Void, String> implements MrBaseModel {

    protected RequestData mRequestData;
    protected MrBasePresent mR2Present;

    public MrViewModel(MrBasePresent mR2Present, RequestData requestData) {
        this.mR2Present = mR2Present;
        this.mRequestData = requestData;
    }

    @Override
    public void executeTask() {
        // An AsyncTask instance runs only once, so calling executeTask a second time on the same
        // object throws IllegalStateException.
        execute(mRequestData);
    }

    @Override
    public boolean cancelTask() {
        // cancel(true) may interrupt the worker thread; once cancelled, AsyncTask skips
        // onPostExecute, so handleResponse is never called.
        return cancel(true);
    }

    @Override
    protected String doInBackground(RequestData... params) {
        // Only the first argument is used; executeTask always passes exactly one.
        return NetworkUtil.doRequest(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        handleResponse(result);
    }
    /**
     * 处理响应的请求
     *
     * @param response
     */
    protected abstract void handleResponse(String response);
}
