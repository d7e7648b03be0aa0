/*
 * Handles the reply to a terms request. handleResponse parses it into a ResponseTermsData and,
 * once the code and signature pass, logs the title and URL and forwards the object to
 * mR2Present.onModelSuccess. An empty reply fails with NULL_ERROR, and a success code with an
 * invalid signature fails with ILLEGAL_ERROR. Other codes fail with an MrError built from the
 * reply's code and message.
 */
package com.callaren.sdk.model.login;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseTermsData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

public class MrTermsModel extends MrViewModel {

	public MrTermsModel(MrBasePresent present, RequestData requestData) {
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
		
		ResponseTermsData responseTerms = new ResponseTermsData(response);
		int code = responseTerms.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseTerms.validateSign()) {
				MrLogger.d("require terms url successfully");
				// Title and URL are read here only for the debug log; receivers get them from the
				// ResponseTermsData passed on below.
				String title = responseTerms.getTitle();
				String url = responseTerms.getUrl();
				MrLogger.d("title : " + title);
				MrLogger.d("url : " + url);
				
				onOpSuccess(responseTerms);
			} else { // 非法，数据被篡改
				onOpFail(MrConstants.ILLEGAL_ERROR);
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseTerms.getMsg());
			onOpFail(error);
		}
	}

}
