/*
 * Handles the reply to a WeChat code query. handleResponse parses it into a ResponeWxCodeData and
 * treats only code 10000 as success. It passes either the parsed reply or an MrError to the
 * presenter given at construction, through callbacks that only delegate. Unlike the pay and
 * user-info models, this model makes no signature check.
 */
package com.callaren.sdk.model.userinfo;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponeWxCodeData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrQueryWxCodeModel extends MrViewModel{

    protected Context mCtx;

    public MrQueryWxCodeModel(Context context, MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
        mCtx = context;
    }

    @Override
    protected void handleResponse(String jsonString) {
        // Null or empty text fails with NULL_ERROR.
        if (TextUtils.isEmpty(jsonString)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResponeWxCodeData responseData = new ResponeWxCodeData(jsonString);
            int code = responseData.getCode();
            // this endpoint reports success as 10000
            if (code == 10000) {
                onOpSuccess(responseData);
            } else {
                // Every code other than 10000, including 0, becomes an MrError with the server's
                // code and message.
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
