/*
 * Presenter that asks for the phone number bound to the account. doGetBindPhone builds a request
 * for the given type and runs a new model with this presenter as the callback. The model's success
 * or failure is forwarded to the attached view under task id 4002, and results that arrive while
 * no view is attached are discarded.
 */
package com.callaren.sdk.present.bind;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestGetBindPhoneData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrBaseModel;
import com.callaren.sdk.model.bind.MrGetBindPhoneModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrGetBindPhonePresent implements MrBasePresent {

	public static final int TASK_GET_BIND_PHONE = 4002;
	private Context mCtx;
	private MrBaseView mrBaseView;
	private MrBaseModel mrBaseModel;


	public MrGetBindPhonePresent(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Each call creates and runs a fresh model, replacing the reference to the previous one.
	 */
	public void doGetBindPhone(String type) {
		RequestGetBindPhoneData requestGetBindPhoneData = new RequestGetBindPhoneData(mCtx, type);
		mrBaseModel = new MrGetBindPhoneModel(this, requestGetBindPhoneData);
		mrBaseModel.executeTask();
	}

	@Override
	public void cancelTask(int taskId) {

	}

	@Override
	public void detachView(MrBaseView mrBaseLayout) {
		if (this.mrBaseView != null) {
			this.mrBaseView = null;
		}
	}

	@Override
	public void attachView(MrBaseView mrBaseLayout) {
		this.mrBaseView = mrBaseLayout;
	}

	@Override
	public boolean isViewAttached() {
		return mrBaseView != null;
	}

	@Override
	public void onModelSuccess(ResponseData data) {
		// A result that arrives after detachView is dropped here instead of being delivered to a
		// null view.
		if (!isViewAttached()){
			return;
		} else {
			mrBaseView.onPresentSuccess(TASK_GET_BIND_PHONE, data);
		}
	}

	@Override
	public void onModelFail(MrError e) {
		if (!isViewAttached()){
			return;
		} else {
			mrBaseView.onPresentError(TASK_GET_BIND_PHONE, e);
		}
	}
}
