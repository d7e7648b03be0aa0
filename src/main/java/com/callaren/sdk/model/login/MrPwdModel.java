/*
 * Checks the reply to a password-recovery request and reports it through mR2Present. The string is
 * parsed into a ResponsePwdData, and a RESPONSE_SUCCESS code with a valid signature goes to
 * onOpSuccess. An empty reply, a bad signature or any other code goes to onOpFail with NULL_ERROR,
 * ILLEGAL_ERROR or the server's code and message respectively.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponsePwdData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

/**
 * 找回密码
 *
 */
public class MrPwdModel extends MrViewModel {

	public MrPwdModel(MrBasePresent present, RequestData requestData) {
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
		if (TextUtils.isEmpty(response)) {
			onOpFail(MrConstants.NULL_ERROR);
			return;
		}
		
		ResponsePwdData responsePwd = new ResponsePwdData(response);
		int code = responsePwd.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			// A reply can claim success yet still fail here if its signature does not validate.
			if (responsePwd.validateSign()) {
				MrLogger.d("find pwd successfully");
				
				onOpSuccess(responsePwd);
			} else { // 非法，数据被篡改
				onOpFail(MrConstants.ILLEGAL_ERROR);
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responsePwd.getMsg());
			onOpFail(error);
		}
	}

}
