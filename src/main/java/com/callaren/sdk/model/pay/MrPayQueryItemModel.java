/*
 * Handles the reply to an item query. The reply is parsed into a ResponseQueryItemData and must
 * pass both a zero-code test and validateSign before the presenter from the constructor receives
 * it. Any other outcome reaches the presenter as an MrError through onOpFail.
 */
package com.callaren.sdk.model.pay;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseQueryItemData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrPayQueryItemModel extends MrViewModel {

    public MrPayQueryItemModel(MrBasePresent R2Present, RequestData requestData) {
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
        // Null or empty text fails at once with NULL_ERROR.
        if (TextUtils.isEmpty(jsonString)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResponseQueryItemData responseData = new ResponseQueryItemData(jsonString);
            int code = responseData.getCode();
            // The code is compared with 0 directly. Only a reply with code 0 goes on to the
            // signature check.
            if (code == 0) {
                if (responseData.validateSign()) {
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
