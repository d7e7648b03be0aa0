/*
 * Guest-login loading presenter. Its model is a login model that carries a guest-login request
 * built from the context, so the base class reports the results to the attached view.
 */
package com.callaren.sdk.present.loading;

import android.content.Context;

import com.callaren.sdk.entity.request.RequestGuestLoginData;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.model.login.MrLoginModel;

public class MrGuestLoginPresent extends MrLoadingPresent {

    public MrGuestLoginPresent(Context context) {
        super(context);
    }

    @Override
    protected MrViewModel buildModel() {
        return new MrLoginModel(context, this, new RequestGuestLoginData(context));
    }
}
