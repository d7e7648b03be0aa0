/*
 * A subclass of MrViewModel whose handleResponse and both presenter callbacks have empty bodies. A
 * reply handed to it produces no parsing and no presenter notification.
 */
package com.callaren.sdk.model.role;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.present.MrBasePresent;

public class MrRoleInfoModel extends MrViewModel {

    public MrRoleInfoModel(MrBasePresent R2Present, RequestData requestData) {
        super(R2Present, requestData);
    }

    /**
     * Does nothing with the reply, whatever its content.
     */
    @Override
    protected void handleResponse(String jsonString) {
    }

    @Override
    public void onOpSuccess(ResponseData responseData) {

    }

    @Override
    public void onOpFail(MrError mrError) {

    }
}
