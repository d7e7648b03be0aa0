/*
 * Processes the reply to a verification-code request by parsing it into a ResponseCodeData and
 * forwarding the outcome to mR2Present. The success path needs both the RESPONSE_SUCCESS code and
 * a valid signature. Anything else fails: NULL_ERROR for an empty string, ILLEGAL_ERROR for a bad
 * signature, or otherwise the server's own code and message.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseCodeData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

/**
 * 获取验证码
 *
 */
public class MrCodeModel extends MrViewModel {

	public MrCodeModel(MrBasePresent present, RequestData requestData) {
		super(present, requestData);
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
	protected void handleResponse(String response) {
		// TextUtils.isEmpty treats both null and the empty string as a missing reply.
		if (TextUtils.isEmpty(response)) {
			onOpFail(MrConstants.NULL_ERROR);
			return;
		}
		
		ResponseCodeData responseCode = new ResponseCodeData(response);
		int code = responseCode.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseCode.validateSign()) {
				MrLogger.d("request verify code successfully");
				onOpSuccess(responseCode);
			} else { // 非法，数据被篡改
				onOpFail(MrConstants.ILLEGAL_ERROR);
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseCode.getMsg());
			onOpFail(error);
		}
	}

}
