/*
 * Turns a successful response into a view intent on the URL it returns, so whichever app handles
 * that URI opens it. It starts no request itself, keeps no view, and ignores failures.
 */
package com.callaren.sdk.present.gift;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseQQVipData;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.view.MrBaseView;

public class MrQQVipPresent implements MrBasePresent {

	private Context mCtx;

	public MrQQVipPresent(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void cancelTask(int taskId) {

	}

	@Override
	public void detachView(MrBaseView mrBaseLayout) {

	}

	@Override
	public void attachView(MrBaseView mrBaseLayout) {

	}

	@Override
	public boolean isViewAttached() {
		return false;
	}

	@Override
	public void onModelSuccess(ResponseData data) {
		// The data is cast to ResponseQQVipData. Its URL is parsed into a Uri and set on a VIEW
		// action, which the system resolves to a handling app.
		String url = ((ResponseQQVipData) data).getUrl();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mCtx.startActivity(intent);
	}

	@Override
	public void onModelFail(MrError e) {

	}
}
