/*
 * Turns the raw reply to the QQ VIP parameter request into a ResponseQQVipData and reports the
 * outcome to mR2Present. An empty reply or a bad signature becomes a fixed MrConstants error. Any
 * code other than RESPONSE_SUCCESS becomes an MrError carrying the server's code and message. Only
 * a reply with a success code and a valid signature reaches onOpSuccess.
 */
package com.callaren.sdk.model.gift;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseQQVipData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MrLogger;

/**
 * 获取QQ会员参数
 *
 */
public class MrQQVipModel extends MrViewModel {

	public MrQQVipModel(MrBasePresent present, RequestData requestData) {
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
		// A null or empty reply fails with NULL_ERROR before any parsing is attempted.
		if (TextUtils.isEmpty(response)) {
			onOpFail(MrConstants.NULL_ERROR);
			return;
		}
		
		ResponseQQVipData responseQQVip = new ResponseQQVipData(response);
		int code = responseQQVip.getCode();
		if (code == MrConstants.RESPONSE_SUCCESS) { // 成功
			if (responseQQVip.validateSign()) {
				MrLogger.d("request qq vip successfully");
				onOpSuccess(responseQQVip);
			} else {
				onOpFail(MrConstants.ILLEGAL_ERROR); // 非法，数据被篡改
			}
		} else {
			MrError error = new MrError();
    		error.setCode(code);
    		error.setMsg(responseQQVip.getMsg());
			onOpFail(error);
		}
	}

}
