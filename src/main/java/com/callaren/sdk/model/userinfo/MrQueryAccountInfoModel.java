/*
 * Reads "totalpay" from the "data" object of the reply and opens the customer service floating
 * window over the Activity given at construction, passing that value as text. Both presenter
 * callbacks are empty, so the presenter is not notified.
 */
package com.callaren.sdk.model.userinfo;

import android.app.Activity;
import android.text.TextUtils;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.windowmanager.FloatingWindowManager;

import org.json.JSONObject;

public class MrQueryAccountInfoModel  extends MrViewModel {
    protected Activity act;

    public MrQueryAccountInfoModel(Activity context, MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
        act = context;
    }

    @Override
    protected void handleResponse(String jsonString) {
        // The window is shown in every case. When the reply is empty or cannot be read, it
        // receives this empty string.
        String total_pay = "";
        if (!TextUtils.isEmpty(jsonString)) {
           try {
               JSONObject json = new JSONObject(jsonString);
               // If "data" is missing, optJSONObject returns null and optInt throws, which the
               // catch absorbs, leaving "". If "data" exists without "totalpay", optInt returns 0,
               // giving "0".
               total_pay = String.valueOf(json.optJSONObject("data").optInt("totalpay"));
           }
           catch (Exception e) {
               e.printStackTrace();
           }
        }
        FloatingWindowManager.showCustomerServiceWindow(act, total_pay);
    }

    @Override
    public void onOpSuccess(ResponseData responseData) {}

    @Override
    public void onOpFail(MrError mrError) {}
}
