/*
 * Handles the reply to a user detail query. The reply is parsed into a ResponseQueryUserInfoData.
 * It reaches the presenter from the constructor only if its code equals RESPONSE_SUCCESS and its
 * signature validates, and it is logged on the way. A failed signature is reported as
 * ILLEGAL_ERROR, and other codes as an MrError carrying the server's code and message. onOpSuccess
 * and onOpFail only relay to mR2Present.
 */
package com.callaren.sdk.model.userinfo;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseQueryUserInfoData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrQueryUserDetailInfoModel extends MrViewModel{

    protected Context mCtx;

    public MrQueryUserDetailInfoModel(Context context, MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
        mCtx = context;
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
        // An empty or null reply is reported as NULL_ERROR before any parsing.
        if (TextUtils.isEmpty(jsonString)) {
            onOpFail(MrConstants.NULL_ERROR);
        } else {
            ResponseQueryUserInfoData responseData = new ResponseQueryUserInfoData(jsonString);
            int code = responseData.getCode();
            if (code == MrConstants.RESPONSE_SUCCESS) {
                // Even a successful code is rejected with ILLEGAL_ERROR when validateSign returns
                // false, so the presenter never receives an unverified reply.
                if (responseData.validateSign()) {
                    MrLogger.d("query user info successfully");
                    // uid, username and phone are read here only to write them to MrLogger. The
                    // same responseData object is what the presenter receives.
                    String uid = responseData.getUid();
                    String username = responseData.getUsername();
                    String phone = responseData.getPhone();
                    MrLogger.d("uid : " + uid);
                    MrLogger.d("username : " + username);
                    MrLogger.d("phone : " + phone);
                    onOpSuccess(responseData);
                } else {
                    onOpFail(MrConstants.ILLEGAL_ERROR);
                }
            } else {
                // For any code other than RESPONSE_SUCCESS, the signature is not checked. The
                // server's code and message go into a new MrError.
                MrError mrError = new MrError();
                mrError.setCode(code);
                mrError.setMsg(responseData.getMsg());
                onOpFail(mrError);
            }
        }
    }
}
