/*
 * Parses the get-phone reply into an SYResponseGetPhoneData and passes it to mR2Present. No code
 * or signature is checked here: any non-empty string is parsed and reported as success. Only an
 * empty or null reply fails, with NULL_ERROR.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.SYResponseGetPhoneData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrGetPhoneModel extends MrViewModel {

	public MrGetPhoneModel(MrBasePresent present, RequestData requestData) {
		super(present, requestData);
	}

	@Override
	protected void handleResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			onOpFail(MrConstants.NULL_ERROR);
			return;
		}
		// The parsed object goes straight to onOpSuccess, so whatever status the reply carries is
		// left for the receiver of onModelSuccess to read.
		SYResponseGetPhoneData responseGetPhone = new SYResponseGetPhoneData(response);
		onOpSuccess(responseGetPhone);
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
