/*
 * Parses the phone-verify reply into an SYResponsePhoneVerifyData and hands it to
 * mR2Present.onModelSuccess. No code or signature check is made, so every non-empty reply takes
 * the success path. A null or empty reply is passed to onOpFail with NULL_ERROR instead.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.SYResponsePhoneVerifyData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrPhoneVerifyModel extends MrViewModel {

	public MrPhoneVerifyModel(MrBasePresent present, RequestData requestData) {
		super(present, requestData);
	}

	@Override
	protected void handleResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			onOpFail(MrConstants.NULL_ERROR);
			return;
		}
		SYResponsePhoneVerifyData responsePhoneVerify = new SYResponsePhoneVerifyData(response);
		onOpSuccess(responsePhoneVerify);
	}

	@Override
	public void onOpSuccess(ResponseData responseData) {
		mR2Present.onModelSuccess(responseData);
	}

	@Override
	public void onOpFail(MrError mrError) {
	}

}
