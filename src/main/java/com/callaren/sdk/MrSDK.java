/*
 * Entry point through which a game drives the SDK: initialization, login, phone binding, logout,
 * payment and role reporting. Most methods create a dialog, a handler or a model/presenter pair
 * and hand it the game's callback. Shared state lives in static holders such as DataCacheHandler,
 * SharedPreferenceUtil and the stored login token. init must run first: it waits for permission
 * handling, may fetch an OAID, then starts the SDK init requests. Login caches the uid, and role
 * reporting later reads the stored user id and shows the floating window.
 */
package com.callaren.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.dialog.MrBindDialog;
import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.dialog.MrPayWebViewDialog;
import com.callaren.sdk.dialog.MrPermissionDialog;
import com.callaren.sdk.dialog.MrSwitchByPhoneDialog;
import com.callaren.sdk.dialog.MrYsdkPayDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.request.RequestInitData;
import com.callaren.sdk.entity.request.RequestRoleData;
import com.callaren.sdk.entity.response.ResponseBindData;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.entity.response.ResponseQueryUserInfoData;
import com.callaren.sdk.handler.ActivateFlagHandler;
import com.callaren.sdk.handler.CrashCatchHandler;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.DialogManager;
import com.callaren.sdk.handler.GuestLoginHandler;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.handler.QueryUserInfoHandler;
import com.callaren.sdk.handler.TokenLoginHandler;
import com.callaren.sdk.model.init.MrGameShowInfoModel;
import com.callaren.sdk.model.init.MrInitModel;
import com.callaren.sdk.model.role.MrRoleInfoModel;
import com.callaren.sdk.present.forceupdate.MrIsForceUpdatePresenter;
import com.callaren.sdk.present.init.MrInitPresent;
import com.callaren.sdk.present.role.MrRoleInfoPresent;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrAppUtil;
import com.callaren.sdk.utils.MrGifViewUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.windowmanager.FloatingWindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SDK Entrance
 *
 * @see MrCallback
 */

public class MrSDK {

    public void init(final Context context, final MrInitEntity mrInitEntity, final MrCallback<Void> callback) {
        // Everything in init waits for permission handling. If that fails, only callback.onFail
        // runs and nothing is initialized.
        new MrPermissionDialog().handlePermission(context, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The OAID is fetched only when the app's metadata enables it.
                if (MetadataHelper.isOaidEnable(context)) {
                    //获取oaid
                    int errorCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                        public void OnSupport(boolean isfetchOAID, IdSupplier supplier) {
                            // The listener may receive a null supplier, in which case no OAID is
                            // saved. shutDown is called only after the value has been read.
                            if (supplier != null) {
                                SharedPreferenceUtil.saveOaid(context, supplier.getOAID());
                                supplier.shutDown();
                            }
                        }
                    });
                    //处理错误码
                    if (errorCode == 1008612) {
                        MrLogger.e("不支持的设备");
                    } else if (errorCode == 1008613) {
                        MrLogger.e("加配置文件出错");
                    } else if (errorCode == 1008611) {
                        MrLogger.e("不支持的设备厂商");
                    } else if (errorCode == 1008614) {
                        MrLogger.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                    } else if (errorCode == 1008615) {
                        MrLogger.e("反射调用出错");
                    }
                }

                // initMr runs as soon as InitSdk returns and does not wait for OnSupport, so the
                // OAID may not be saved yet when the init requests start.
                initMr(context, mrInitEntity, callback);
            }

            @Override
            public void onFail(MrError mrError) {
                callback.onFail(mrError);
            }
        });

    }

    /**
     * 1. 初始化游戏，初始化SDK信息，游戏启动时执行该方法
     */
    public void initMr(Context context, MrInitEntity mrInitEntity, MrCallback<Void> callback){
        // The debug flag is set first so that every later log call in init follows it.
        MrLogger.setDebug(mrInitEntity.isDebug());
        MrLogger.d("MrSDK init() is called");

        //激活
        ActivateFlagHandler.activate(context);

        //setInitEntity
        DataCacheHandler.setMrInitEntity(mrInitEntity);

        //init Crash Handler
        CrashCatchHandler.getInstance().init(context.getApplicationContext());

        // 请求游戏展示信息
        MrGameShowInfoModel showInfoModel = new MrGameShowInfoModel();
        // The game id from the manifest metadata fills the gameid query parameter. The response is
        // handled entirely inside MrGameShowInfoModel; init does not wait for it.
        showInfoModel.execute(String.format("https://api3.game-service.example/user/?ct=info&ac=res&gameid=%s", MetadataHelper.getMrGameId(context)));

        // The presenter holds the game's callback and the model sends RequestInitData and reports
        // back to the presenter, so the init result reaches the game through this chain.
        MrInitPresent mrInitPresent = new MrInitPresent(context, callback);
        RequestInitData requestInitData = new RequestInitData(context);
        MrInitModel initModel = new MrInitModel(mrInitPresent, requestInitData);
        initModel.executeTask();
    }

    /**
     * 2. 展示带有校验逻辑的登录/注册界面
     * 无token时展示登录界面，有token时直接用token登录。
     */
    public void loginWithUI(final Activity act, final MrCallback<ResponseLoginData> callback) {
        MrLogger.d("loginWithUI() is called in the thread = " + Thread.currentThread().getId());
        // The stored token decides the path below: with no token the login dialog is shown,
        // otherwise a token login is tried.
        final String token = MrLoginTokenUtil.getToken(act.getApplicationContext());
        // One callback serves both the token login and the login dialog, so both paths go through
        // the same uid caching and force-update check.
        final MrCallback<ResponseLoginData> loginCallback = new MrCallback<ResponseLoginData>() {
            @Override
            public void onSuccess(final ResponseLoginData data) {
                // The uid is cached before the update check, so it is set even when the game's
                // callback is never reached.
                DataCacheHandler.setUserid(data.getUid());
                // The force-update check runs after every successful login. The game's onSuccess
                // is called only when no update is needed.
                new MrIsForceUpdatePresenter(act, new MrCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean needUpdate) {
                        //if force update for next version, do not show bind alter dialog.
                        if(!needUpdate){
                            //弹出绑定框
                            if (SharedPreferenceUtil.isBindWarn(act) && TextUtils.isEmpty(data.getPhone())) {
                                // The bind prompt is queued only when isBindWarn allows it and the
                                // account has no phone. It is added to DialogManager rather than
                                // shown, and its callback is null, so the bind result never
                                // reaches the game.
                                MrBindDialog mrBindDialog = new MrBindDialog(act, null);
                                //如果是检测游客绑定则增加用户名
                                String username = SharedPreferenceUtil.getUsername(act);
                                // When a username is already stored, the password field of the
                                // bind dialog is hidden.
                                if (!TextUtils.isEmpty(username)) {
                                    mrBindDialog.setEditPasswordGone();
                                }
                                // The prompt time is stored as epoch milliseconds at the moment
                                // the dialog is queued.
                                SharedPreferenceUtil.setBindWarnPopupTime(act, System.currentTimeMillis());
                                DialogManager.getInstance().addDialog(mrBindDialog);
                            }
                            // Login success is reported whether or not a bind prompt was queued.
                            callback.onSuccess(data);
                        } else {
                            // When an update is needed, the game's callback is never called; only
                            // the queued dialogs are shown.
                            DialogManager.getInstance().showDialogs();
                        }
                    }

                    @Override
                    public void onFail(MrError mrError) {
                        // If the update check fails, a dialog that cannot be dismissed any other
                        // way exits the game on "确认".
                        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(act);
                        mDialogBuilder.setMessage("网络异常，请检查网络再次尝试。");
                        mDialogBuilder.setTitle("提示");
                        mDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                MrAppUtil.exitGameProcess(act);
                            }
                        });
                        AlertDialog mAlertDialog = mDialogBuilder.create();
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    }
                }).doIsneedUpdate();
            }

            @Override
            public void onFail(MrError mrError) {
                // Any login failure, including a failed token login, reopens the login dialog with
                // this same callback. The game's onFail is therefore never called from
                // loginWithUI.
                new MrLoginDialog(act, this).show();
            }
        };

        if (TextUtils.isEmpty(token)) {
            //无token，展示登录界面
            new MrLoginDialog(act, loginCallback).show();
        } else {
            //有token直接登陆
            TokenLoginHandler.doTokenLogin(act, loginCallback);
        }
    }

    /**
     * 2. 游客登陆
     */
    public void loginByGuest(final Activity activity, MrCallback<ResponseLoginData> callback) {
        MrLogger.d("loginByGuest() is called in the thread = " + Thread.currentThread().getId());

        // The game's callback goes straight to the guest handler, so this path does no uid caching
        // and no force-update check.
        GuestLoginHandler.doGuestLogin(activity, callback);
    }


    /**
     * 3. 绑定手机账户
     * 绑定手机
     */
    public void bindPhone(final Activity activity, final MrCallback<ResponseBindData> callback){
        MrLogger.d("bindPhone() is called in the thread = " + Thread.currentThread().getId());
        // Unlike the bind prompt queued at login, this dialog receives the game's callback and is
        // shown at once.
        MrBindDialog mrBindDialog = new MrBindDialog(activity, callback);
        mrBindDialog.show();
    }


    /**
     * 3. 手机号切换账户(用于修改用户id功能)
     * 输入手机号切换用户id
     */
    public void switchUidByPhone(final Activity activity, final MrCallback<ResponseLoginData> callback){
        MrLogger.d("switchUidByPhone() is called in the thread = " + Thread.currentThread().getId());
        MrSwitchByPhoneDialog mrSwitchByPhoneDialog = new MrSwitchByPhoneDialog(activity, callback);
        mrSwitchByPhoneDialog.show();
    }

    /**
     * 3. 第三方账号查询用户
     * 第三方uid查询用户信息
     */
    private void queryUidByTPUid(final Activity activity, String tpuid, String tptype, MrCallback<ResponseQueryUserInfoData> callback){
        MrLogger.d("queryUidByTPUid() is called in the thread = " + Thread.currentThread().getId());
        QueryUserInfoHandler.doQueryUserInfo(activity, tpuid, tptype, callback);
    }

    /**
     * 4. 游戏角色退出登录 (退出登录后重新登录需显示登录界面)
     * 清除登录token后回调成功。
     */
    public void logOut(Context context, MrCallback<Void> callback) {
        MrLogger.d("logOut() is called in the thread = " + Thread.currentThread().getId());
        // Only the token is cleared, so the next loginWithUI call shows the login dialog. The
        // callback then runs synchronously with null.
        MrLoginTokenUtil.clearToken(context);
        callback.onSuccess(null);
    }

    /**
     * 4. 注册logout时回调，游戏使用该回调通知游戏界面返回登陆界面
     */
    public void registerLogout(final Context context, MrCallback<Void> callback){
        MrLogger.d("setLogoutListener() is called");
        // The callback is only stored here; it runs only when DataCacheHandler's logout listener
        // is triggered, never from this method.
        DataCacheHandler.setLogoutListener(callback);
    }

    /**
     * 5. 发起支付
     * 腾讯平台且paystatus为1时延迟展示应用宝支付框，其余情况展示网页支付框。
     */
    public void pay(Activity act, MrPayEntity mrPayEnatity, MrCallback<Void> callback) {
        MrLogger.d("pay() is called in the thread = " + Thread.currentThread().getId());
        // An invalid entity fails at once with E_PAY_ERROR, and no dialog is shown.
        if (!mrPayEnatity.isValid()) {
            MrLogger.e("mrPayEntity is not valid");
            callback.onFail(new MrError(MrConstants.E_PAY_ERROR, "mrPayEntity is not valid"));
            return;
        }

        // Only a platform value of exactly "tencent" from the metadata selects the branch below;
        // every other value shows the web payment dialog.
        if (MetadataHelper.getMrPlatform(act).equals("tencent")) {
            //腾讯平台
            if (mrPayEnatity.getPaystatus() != 1) {
                //网页支付
                MrPayWebViewDialog dialog = new MrPayWebViewDialog(act, mrPayEnatity, callback);
                dialog.show();
            } else {
                //先展示加载动画，延迟后展示应用宝支付框
                MrGifViewUtil.showTencentPayLoading(act);
                // The timer fires once after 2500 ms on its own thread. Cancelling it inside run
                // ends that thread, and the dialog is created through runOnUiThread because views
                // must be built on the main thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MrYsdkPayDialog ysdkPayDialog = new MrYsdkPayDialog(act, mrPayEnatity, callback);
                                ysdkPayDialog.show();
                            }
                        });
                    }
                }, 2500);
            }
        } else {
            //非腾讯的其他平台，展示网页支付
            MrPayWebViewDialog dialog = new MrPayWebViewDialog(act, mrPayEnatity, callback);
            dialog.show();
        }
    }

    /**
     * 6. 上报角色的创建数据
     */
    public void sendRoleCreateData(final Activity activity, MrRoleEntity mrRoleEntity){
        // The type is set before sendRoleInfoData builds its request. The create and login methods
        // differ only in this value.
        mrRoleEntity.setType("create");
        sendRoleInfoData(activity, mrRoleEntity);
        // cache in DataCacheHandler
        DataCacheHandler.setLoginRoleInfo(mrRoleEntity);
        showFloatingWindow(activity);

        //save to DB
        MrUserInfoDbHelper userInfoDbHelper = new MrUserInfoDbHelper(activity);
        // The user id from preferences is set on the entity after the report request has been
        // built and before the database insert.
        mrRoleEntity.setUserid(SharedPreferenceUtil.getUserId(activity));
        userInfoDbHelper.insertRoleEntity(mrRoleEntity);
    }

    /**
     * 6. 上报角色的登录数据
     */
    public void sendRoleLoginData(final Activity activity, MrRoleEntity mrRoleEntity){
        // Follows the same flow as sendRoleCreateData, with the type set to "login".
        mrRoleEntity.setType("login");
        sendRoleInfoData(activity, mrRoleEntity);
        // cache in DataCacheHandler
        DataCacheHandler.setLoginRoleInfo(mrRoleEntity);
        showFloatingWindow(activity);

        //将用户角色保存到本地数据库
        MrUserInfoDbHelper userInfoDbHelper = new MrUserInfoDbHelper(activity);
        mrRoleEntity.setUserid(SharedPreferenceUtil.getUserId(activity));
        userInfoDbHelper.insertRoleEntity(mrRoleEntity);
    }

    /**
     * 7. 展示悬浮窗
     */
    public void showFloatingWindow(final Activity activity) {
        MrLogger.d("MrSDK showFloatingWindow");
        // The small window is created only when the floating window is enabled, but the VIP icon
        // is made visible either way.
        if (DataCacheHandler.isFloatOpen()) {
            FloatingWindowManager.uiThreadCreateSmallWindow(activity);
        }
        FloatingWindowManager.setVipIconVisible(true);
    }

    /**
     * 上报游戏相关信息
     */
    private void sendRoleInfoData(final Activity activity, MrRoleEntity mrRoleEntity){
        // The presenter is built without a callback, so the result of the role report is never
        // passed to the game.
        MrRoleInfoPresent mrRoleInfoPresent = new MrRoleInfoPresent();
        RequestRoleData requestRoleData = new RequestRoleData(activity, mrRoleEntity);
        MrRoleInfoModel roleInfoModel = new MrRoleInfoModel(mrRoleInfoPresent, requestRoleData);
        roleInfoModel.executeTask();
    }
}
