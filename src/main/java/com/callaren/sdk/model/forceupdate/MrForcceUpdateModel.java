/*
 * Requests force-update information and hands the parsed ResposeIsForceUpdate to the presenter.
 * Unlike the other view models here, it fails only on an empty reply and never checks a response
 * code.
 */
package com.callaren.sdk.model.forceupdate;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResposeIsForceUpdate;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrForcceUpdateModel extends MrViewModel {


    public MrForcceUpdateModel(MrBasePresent _MrR2Present, RequestData requestData) {
        super(_MrR2Present, requestData);
    }

    @Override
    public void executeTask() {
        execute(mRequestData);
    }

    @Override
    protected void handleResponse(String s) {
        if (TextUtils.isEmpty(s)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResposeIsForceUpdate data = new ResposeIsForceUpdate(s);
            onOpSuccess(data);
        }
    }

    @Override
    public void onOpSuccess(ResponseData data) {
        mR2Present.onModelSuccess(data);
    }

    @Override
    public void onOpFail(MrError error) {
        mR2Present.onModelFail(error);
    }
}
