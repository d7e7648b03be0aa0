/*
 * Handles the reply to a place-order request. The reply is parsed into a ResponsePlaceOrderData,
 * its code and signature are checked, and the result or an MrError goes to the presenter passed in
 * at construction. The callbacks are declared before handleResponse, but they only relay to
 * mR2Present.
 */
package com.callaren.sdk.model.pay;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponsePlaceOrderData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrPayPlaceOrderModel extends MrViewModel {

    public MrPayPlaceOrderModel(MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
    }

    @Override
    public void onOpSuccess(ResponseData responseData) {
        mR2Present.onModelSuccess(responseData);
    }

    @Override
    public void onOpFail(MrError mrError) {
        mR2Present.onModelFail(mrError);
    }


    @Override
    protected void handleResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResponsePlaceOrderData responseData = new ResponsePlaceOrderData(jsonString);
            int code = responseData.getCode();
            // Success is the literal code 0 here, not the RESPONSE_SUCCESS constant.
            if (code == 0) {
                // A zero code is not enough on its own. If validateSign returns false, the reply
                // is reported as ILLEGAL_ERROR and never reaches onModelSuccess.
                if (responseData.validateSign()) {
                    MrLogger.d("place order successfully");
                    onOpSuccess(responseData);
                } else {
                    onOpFail(MrConstants.ILLEGAL_ERROR);
                }
            } else {
                MrError mrError = new MrError();
                mrError.setCode(code);
                mrError.setMsg(responseData.getMsg());
                onOpFail(mrError);
            }
        }
    }
}
