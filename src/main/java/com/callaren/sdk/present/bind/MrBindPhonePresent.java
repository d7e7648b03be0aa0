/*
 * Presenter for binding a phone number: obtainPhoneCode requests a verification code and
 * doBindPhone submits the phone plus that code. Each builds its request object, creates a new
 * model with this presenter as the callback, and runs it. curTask records which of the two was
 * started last, and the model callbacks use it to tag the result they pass to the attached view.
 * Because only one curTask is held, a later call relabels the result of an earlier request that is
 * still running.
 */
package com.callaren.sdk.present.bind;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestBindPhoneCodeData;
import com.callaren.sdk.entity.request.RequestBindPhoneData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.bind.MrBindPhoneCodeModel;
import com.callaren.sdk.model.bind.MrBindPhoneModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrBindPhonePresent implements MrBasePresent {

	/**
	 * Task ids 4000 and 4001 are handed to the view so it can tell the two results apart.
	 */
	public static final int TASK_OBTAIN_PHONE_CODE = 4000;
	public static final int TASK_BIND_PHONE = 4001;
	private Context mCtx;
	private MrBaseView mrBaseLayout;
	private MrBaseModel mrBaseModel;
	private int curTask ;

	public MrBindPhonePresent(Context ctx) {
		mCtx = ctx;
	}

	public void obtainPhoneCode(String phone, String type) {
		// curTask is set before executeTask, so a callback that arrives during execution already
		// sees the right task.
		curTask = TASK_OBTAIN_PHONE_CODE;
		RequestBindPhoneCodeData bindPhoneCodeData = new RequestBindPhoneCodeData(mCtx, phone, type);
		// Each call replaces mrBaseModel with a new model, and this presenter no longer refers to
		// the earlier one.
		mrBaseModel = new MrBindPhoneCodeModel(this, bindPhoneCodeData);
		mrBaseModel.executeTask();
	}

	public void doBindPhone(String phone, String code, String type) {
		curTask = TASK_BIND_PHONE;
		RequestBindPhoneData bindPhoneData = new RequestBindPhoneData(mCtx, phone, code, type);
		mrBaseModel = new MrBindPhoneModel(this, bindPhoneData);
		mrBaseModel.executeTask();
	}

	@Override
	public void cancelTask(int taskId) {

	}

	@Override
	public void detachView(MrBaseView mrBaseLayout) {
		if (this.mrBaseLayout != null) {
			this.mrBaseLayout = null;
		}
	}

	@Override
	public void attachView(MrBaseView mrBaseLayout) {
		this.mrBaseLayout = mrBaseLayout;
	}

	@Override
	public boolean isViewAttached() {
		return mrBaseLayout != null;
	}

	@Override
	public void onModelSuccess(ResponseData data) {
		// If curTask was never set it stays 0, neither branch matches, and the result is dropped.
		if (curTask == TASK_OBTAIN_PHONE_CODE) {
			mrBaseLayout.onPresentSuccess(TASK_OBTAIN_PHONE_CODE, data);
		} else if (curTask == TASK_BIND_PHONE) {
			mrBaseLayout.onPresentSuccess(TASK_BIND_PHONE, data);
		}

	}

	@Override
	public void onModelFail(MrError e) {

		if (curTask == TASK_OBTAIN_PHONE_CODE) {
			mrBaseLayout.onPresentError(TASK_OBTAIN_PHONE_CODE, e);
		} else if (curTask == TASK_BIND_PHONE) {
			mrBaseLayout.onPresentError(TASK_BIND_PHONE, e);
		}
	}

}
