/*
 * Contract that CommonMrSdk forwards to: every call goes through one implementation, and results
 * come back through MrCallback instead of return values, apart from the exit-dialog query.
 */
package com.callaren.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseLoginData;

/**
 * The game platform as the game side sees it: lifecycle hooks, SDK init, account, payment, exit
 * and role reports. CommonMrSdk holds one implementation and forwards to it.
 */
public interface SdkApi {

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    /**
     * CommonMrSdk passes every intent it gets, null included.
     */
    void handleIntent(Intent intent);

    /**
     * Receives every result, including the pay app's request code, before CommonMrSdk runs its own
     * pay-back handling.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void init(Activity activity, MrInitEntity initEntity, MrCallback<Void> callback);

    void loginWithUI(Activity activity, MrCallback<ResponseLoginData> callback);

    void loginByGuest(Activity activity, MrCallback<ResponseLoginData> callback);

    void bindPhone(Activity activity, MrCallback<ResponseBindData> callback);

    void switchUidByPhone(Activity activity, MrCallback<ResponseLoginData> callback);

    void logOut(Context context, MrCallback<Void> callback);

    /**
     * The callback ends the pay flow. CommonMrSdk checks the stored orders on both outcomes.
     */
    void pay(Activity activity, MrPayEntity payEntity, MrCallback<Void> callback);

    /**
     * Whether the platform brings its own exit dialog; when true the game shows it with
     * showExitGameDialog instead of its own.
     */
    boolean hasExitGameDiaolg();

    void showExitGameDialog(Activity activity);

    void sendRoleCreateData(Activity activity, MrRoleEntity roleEntity);

    void sendRoleLoginData(Activity activity, MrRoleEntity roleEntity);

    /**
     * The callback runs when the player logs out from inside the platform's own UI.
     */
    void registerLogout(Context context, MrCallback<Void> callback);
}
