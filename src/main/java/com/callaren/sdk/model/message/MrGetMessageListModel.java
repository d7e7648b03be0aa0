/*
 * Parses the JSON reply of a message-list request into a ResponseMessageListData and reports it to
 * the presenter passed in at construction. handleResponse checks for empty text, then compares the
 * parsed code with RESPONSE_SUCCESS, and calls one of the two callbacks. Both callbacks only
 * delegate to mR2Present.
 */
package com.callaren.sdk.model.message;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseMessageListData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrGetMessageListModel extends MrViewModel {

    public MrGetMessageListModel(MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
    }

    @Override
    protected void handleResponse(String jsonString) {
        // An empty or null reply skips parsing and fails with NULL_ERROR.
        if (TextUtils.isEmpty(jsonString)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResponseMessageListData responseData = new ResponseMessageListData(jsonString);
            int code = responseData.getCode();
            if (code == MrConstants.RESPONSE_SUCCESS) {
                onOpSuccess(responseData);
            } else {
                MrError mrError = new MrError();
                mrError.setCode(code);
                mrError.setMsg(responseData.getMsg());
                onOpFail(mrError);
            }
        }
    }

    @Override
    public void onOpSuccess(ResponseData responseData) {
        mR2Present.onModelSuccess(responseData);
    }

    @Override
    public void onOpFail(MrError mrError) {
        mR2Present.onModelFail(mrError);
    }
}
