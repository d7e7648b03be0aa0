/*
 * Loading presenter that looks up a user by the type and username fixed at construction. Each
 * startUp builds a query model from them, and the base class reports the result to the view.
 */
package com.callaren.sdk.present.loading;

import android.content.Context;

import com.callaren.sdk.entity.request.RequestQueryUserInfoData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.model.login.MrQueryUserInfoModel;

public class MrQueryUserInfoPresent extends MrLoadingPresent{
    private String type;
    private String username;
    public MrQueryUserInfoPresent(Context context, String type, String username) {
        super(context);
        this.type = type;
        this.username = username;
    }

    @Override
    protected MrViewModel buildModel() {
        return new MrQueryUserInfoModel(this, new RequestQueryUserInfoData(context, type, username));
    }
}
