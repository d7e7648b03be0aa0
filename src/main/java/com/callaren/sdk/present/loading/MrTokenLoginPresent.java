/*
 * Loading presenter that logs in with the stored login token. The token is read through
 * MrLoginTokenUtil when startUp builds the model, so a token saved after construction is still
 * used.
 */
package com.callaren.sdk.present.loading;

import android.content.Context;

import com.callaren.sdk.entity.request.RequestTokenLoginData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.model.login.MrLoginModel;
import com.callaren.sdk.utils.MrLoginTokenUtil;

public class MrTokenLoginPresent extends MrLoadingPresent{

    public MrTokenLoginPresent(Context context) {
        super(context);
    }

    @Override
    protected MrViewModel buildModel() {

        return new MrLoginModel(context, this, new RequestTokenLoginData(context, MrLoginTokenUtil.getToken(context)));
    }
}
