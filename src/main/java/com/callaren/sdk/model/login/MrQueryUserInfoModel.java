/*
 * Queries user info and reports the parsed ResponseQueryUserInfoData to mR2Present. executeTask
 * calls execute with the stored request. handleResponse needs a non-empty string, a
 * RESPONSE_SUCCESS code and a valid signature before calling onOpSuccess. Each other case fails
 * with NULL_ERROR, ILLEGAL_ERROR or an MrError holding the server's code and message.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseQueryUserInfoData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

/**
 * 查询用户信息
 *
 */
public class MrQueryUserInfoModel extends MrViewModel {

	public MrQueryUserInfoModel(MrBasePresent present, RequestData requestData) {
		super(present, requestData);
	}

	/**
	 * Starts the request by calling execute on mRequestData directly, with nothing shown or
	 * prepared beforehand.
	 */
	@Override
	public void executeTask() {
		execute(mRequestData);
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
		
		ResponseQueryUserInfoData responseQueryUserInfo = new ResponseQueryUserInfoData(response);
		int code = responseQueryUserInfo.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseQueryUserInfo.validateSign()) {
				MrLogger.d("userInfo queryed successfully");
				// Only the uid is logged; the full parsed object is what goes to onModelSuccess.
				MrLogger.d("uid : " + responseQueryUserInfo.getUid());
				
				onOpSuccess(responseQueryUserInfo);
			} else {
				onOpFail(MrConstants.ILLEGAL_ERROR); // 非法，数据被篡改
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseQueryUserInfo.getMsg());
			onOpFail(error);
		}
	}

}
