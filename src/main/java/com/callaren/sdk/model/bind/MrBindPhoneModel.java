/*
 * Parses the reply to a bind-phone request, logs the outcome, and routes it through onOpSuccess or
 * onOpFail to the presenter. The success-code check decides the branch, and on failure the
 * server's code and message are wrapped in an MrError.
 */
package com.callaren.sdk.model.bind;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseBindPhoneData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrBindPhoneModel extends MrViewModel {

    public MrBindPhoneModel(MrBasePresent present, RequestData requestData) {
        super(present, requestData);
    }

    @Override
    protected void handleResponse(String response) {
        ResponseBindPhoneData data = new ResponseBindPhoneData(response);
        if (data.getCode() == MrConstants.RESPONSE_SUCCESS) {
            MrLogger.d("Bind phone successfully");
            onOpSuccess(data);
        } else {
            MrLogger.d("Bind phone failure");
            MrError error = new MrError(data.getCode(),data.getMsg());
            onOpFail(error);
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
