/*
 * Declares the calls an ad backend takes: setup from a context, activity lifecycle and app events,
 * payment amounts and a user ID.
 */
package com.callaren.common.api;

import android.app.Activity;
import android.content.Context;

public interface AdApi {

    void init(Context context);

    void registerEvent(Activity activity);

    void startApp(Activity activity);

    void activateApp(Activity activity);

    void payEvent(Activity activity, String pay_amt);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void setUserUniqueID(String uid);

}
