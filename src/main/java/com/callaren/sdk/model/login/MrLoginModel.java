/*
 * Handles the login reply by parsing the string into a ResponseLoginData. Once the code is
 * RESPONSE_SUCCESS and the signature validates, it stores the user type and login token through
 * mCtx and then reports success to mR2Present. Failures go to onModelFail as NULL_ERROR,
 * ILLEGAL_ERROR or an MrError with the server's code and message, and on those paths nothing is
 * stored.
 */
package com.callaren.sdk.model.login;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;

/**
 * 登录接口
 *
 */
public class MrLoginModel extends MrViewModel {
	
	/**
	 * Context used for the SharedPreferenceUtil and MrLoginTokenUtil writes; it is protected so
	 * MrTokenLoginModel can pass its application context through it.
	 */
	protected Context mCtx;
	
	public MrLoginModel(Context ctx, MrBasePresent present, RequestData requestData) {
		super(present, requestData);
		mCtx = ctx;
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
		
		ResponseLoginData responseLogin = new ResponseLoginData(response);
		int code = responseLogin.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseLogin.validateSign()) {
				MrLogger.d("login successfully");
				String uid = responseLogin.getUid();
				String username = responseLogin.getUsername();
				String loginToken = responseLogin.getLoginToken();
				String userType = responseLogin.getUserType();
				MrLogger.d("uid : " + uid);
				MrLogger.d("username : " + username);
				MrLogger.d("usertype : " + userType);
				
				// The user type is written on every verified login. The token below is saved only
				// when non-empty, so a reply without a token leaves the stored one untouched.
				SharedPreferenceUtil.putUsertype(mCtx, userType); 
				// 保存或更新token
				if (!TextUtils.isEmpty(loginToken)) {
					MrLoginTokenUtil.saveOrUpdateToken(mCtx, loginToken);
				}
				
				onOpSuccess(responseLogin);
			} else {
				onOpFail(MrConstants.ILLEGAL_ERROR); // 非法，数据被篡改
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseLogin.getMsg());
			onOpFail(error);
		}
	}

}
