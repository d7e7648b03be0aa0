/*
 * Turns the raw reply to a bind-phone code request into a ResponseBindPhoneCodeData and forwards
 * it to the presenter held as mR2Present. Sending the request and holding the presenter are
 * inherited from MrViewModel, and this class only decides success or failure from the response
 * code.
 */
package com.callaren.sdk.model.bind;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseBindPhoneCodeData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrBindPhoneCodeModel extends MrViewModel {

    public MrBindPhoneCodeModel(MrBasePresent present, RequestData requestData) {
        super(present, requestData);
    }

    @Override
    protected void handleResponse(String response) {
        ResponseBindPhoneCodeData responseData = new ResponseBindPhoneCodeData(response);
        if (responseData.getCode() == MrConstants.RESPONSE_SUCCESS) {
            mR2Present.onModelSuccess(responseData);
        } else {
            MrError error = new MrError(responseData.getCode(),responseData.getMsg());
            mR2Present.onModelFail(error);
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
