/*
 * Fetches the phone number currently bound and reports it to the presenter. The raw reply is
 * parsed into ResponseGetBindPhoneData, the response code selects success or failure, and both
 * outcomes are logged and then forwarded through onOpSuccess or onOpFail.
 */
package com.callaren.sdk.model.bind;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseGetBindPhoneData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrGetBindPhoneModel extends MrViewModel {

    public MrGetBindPhoneModel(MrBasePresent present, RequestData requestData) {
        super(present, requestData);
    }

    @Override
    protected void handleResponse(String response) {
        ResponseGetBindPhoneData data = new ResponseGetBindPhoneData(response);
        if (data.getCode() == MrConstants.RESPONSE_SUCCESS) {
            MrLogger.d("getBindPhone response success");
            onOpSuccess(data);
        } else {
            MrLogger.d("getBindPhone response failure");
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
