/*
 * Handles the reply to a bind request: the raw string is parsed into a ResponseBindData, and its
 * code and signature decide whether mR2Present gets onModelSuccess or onModelFail. An empty reply
 * fails with NULL_ERROR, and a success code with a bad signature fails with ILLEGAL_ERROR. Any
 * other code fails with an MrError copying the server's code and message.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

/**
 * 绑定
 *
 */
public class MrBindModel extends MrViewModel {

	public MrBindModel(MrBasePresent present, RequestData requestData) {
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
		
		ResponseBindData responseBind = new ResponseBindData(response);
		int code = responseBind.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseBind.validateSign()) {
				MrLogger.d("bind successfully");
				// The bound username and phone are read only for debug logging; the whole
				// ResponseBindData object is what reaches the success callback.
				String username = responseBind.getUsername();
				String phone = responseBind.getPhone();
				MrLogger.d("username : " + username);
				MrLogger.d("phone : " + phone);
				
				onOpSuccess(responseBind);
			} else {
				onOpFail(MrConstants.ILLEGAL_ERROR); // 非法，数据被篡改
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseBind.getMsg());
			onOpFail(error);
		}
	}

}
