/*
 * Adapts the SdkApi interface to a single MrSDK instance. Init, login, phone binding, account
 * switching, logout, payment, role reporting and logout-listener registration are forwarded
 * unchanged, so their results come back through the MrCallback the caller passed in. The
 * lifecycle, intent and activity-result hooks are empty, so nothing reaches MrSDK from them. The
 * only logic kept here is the exit confirmation dialog, which this class always reports as
 * available.
 */
package com.callaren.common.impl.mrgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.callaren.common.api.SdkApi;
import com.callaren.sdk.MrSDK;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.utils.MrAppUtil;

public class MrGameSdk implements SdkApi {

    /**
     * All forwarded calls go to this one object, so any state MrSDK keeps between calls lives
     * here, and calls for one session must go through the same MrGameSdk.
     */
    MrSDK mrSdk = new MrSDK();

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The callback is handed over as it is, so success and failure are reported by MrSDK and not
     * by this method.
     */
    @Override
    public void init(Activity activity, MrInitEntity initEntity, final MrCallback<Void> callback) {
        mrSdk.init(activity, initEntity, callback);
    }

    @Override
    public void loginWithUI(Activity activity, MrCallback<ResponseLoginData> callback) {
        mrSdk.loginWithUI(activity, callback);
    }

    @Override
    public void loginByGuest(Activity activity, MrCallback<ResponseLoginData> callback) {
        mrSdk.loginByGuest(activity, callback);
    }


    @Override
    public void bindPhone(Activity activity, MrCallback<ResponseBindData> callback) {
        mrSdk.bindPhone(activity, callback);
    }

    @Override
    public void switchUidByPhone(Activity activity, MrCallback<ResponseLoginData> callback) {
        mrSdk.switchUidByPhone(activity, callback);
    }

    @Override
    public void logOut(Context context, MrCallback<Void> callback) {
        mrSdk.logOut(context, callback);
    }

    @Override
    public void pay(Activity activity, MrPayEntity payEntity, MrCallback<Void> callback) {
        mrSdk.pay(activity, payEntity, callback);
    }

    /**
     * Always true, so a caller that checks this before prompting on exit uses showExitGameDialog
     * from this class instead of its own prompt.
     */
    @Override
    public boolean hasExitGameDiaolg() {
        return true;
    }

    /**
     * Builds and shows a two-button dialog on the given activity, which means it needs a live
     * activity and the UI thread. Only the confirm button ends the game process; cancel just
     * closes the dialog and the game keeps running.
     */
    @Override
    public void showExitGameDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确认退出游戏吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed first, so no window is left open when exitGameProcess runs.
                dialog.dismiss();
                // 退出应用程序
                MrAppUtil.exitGameProcess(activity);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void sendRoleCreateData(Activity activity, MrRoleEntity roleEntity) {
        mrSdk.sendRoleCreateData(activity, roleEntity);
    }

    @Override
    public void sendRoleLoginData(Activity activity, MrRoleEntity roleEntity) {
        mrSdk.sendRoleLoginData(activity, roleEntity);
    }

    @Override
    public void registerLogout(Context context, MrCallback<Void> callback) {
        mrSdk.registerLogout(context, callback);
    }

    public void showFloatingWindow(Activity activity) {
        mrSdk.showFloatingWindow(activity);
    }
}
