/*
 * Parses the SDK init reply into a ResponseInitData and reports the result through mR2Present. An
 * empty reply fails with NULL_ERROR. Any other code fails with an MrError built from the reply's
 * code and message. A success code whose signature does not validate fails with ILLEGAL_ERROR, and
 * only a validated success is passed to onOpSuccess.
 */
package com.callaren.sdk.model.init;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseInitData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrInitModel extends MrViewModel {

	public MrInitModel(MrBasePresent present, RequestData requestData) {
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
		
		ResponseInitData responseInit = new ResponseInitData(response);
		int code = responseInit.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseInit.validateSign()) {
				MrLogger.d("mr init successfully");
				onOpSuccess(responseInit);
			} else {
				onOpFail(MrConstants.ILLEGAL_ERROR); // 非法，数据被篡改
			}
		} else {
			// The server's code and message are copied into a fresh MrError so that onModelFail
			// receives the server's own failure reason.
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseInit.getMsg());
			onOpFail(error);
		}
	}

}
