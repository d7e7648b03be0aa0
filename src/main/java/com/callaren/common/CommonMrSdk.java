/*
 * Forwards every game-side call to one MrGameSdk, held as an SdkApi, and adds the side work that
 * each platform answer sets off. Lifecycle calls also feed the ad SDK. A successful init activates
 * the ad app. A successful login sets the ad user id, sends the register event for new accounts
 * and fetches the game notice. A successful logout clears the stored token and the chat user. On
 * the tencent platform a payment may first ask the server for a pay status, and every finished pay
 * starts an order check whose paid orders become ad pay events.
 */
package com.callaren.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.callaren.common.api.SdkApi;
import com.callaren.common.entity.request.RequestNoticeData;
import com.callaren.common.entity.request.ThirdRequestPayStatusData;
import com.callaren.common.entity.response.ResponseNoticeData;
import com.callaren.common.impl.mrgame.MrGameSdk;
import com.callaren.common.plugin.adstatistics.CommonMrAdSdk;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.callback.MrPayBack;
import com.callaren.sdk.dialog.MrGameBroadcastDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.DialogManager;
import com.callaren.sdk.handler.MrPayOrderStatusHandler;
import com.callaren.sdk.model.MrViewModel;
import com.callaren.sdk.plugin.MrQiyuSdk;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.MrLoginTokenUtil;
import com.callaren.sdk.view.pay.MrYsdkPayLayout;

import org.json.JSONObject;

/**
 * Process-wide entry point of the game side into the platform. Every call is forwarded to one
 * SdkApi, chosen when the instance is created, so it works from the splash screen on, before
 * init. It also drives the parts no other class starts: the ad-statistics events, the
 * customer-service chat and the return from an outside pay app.
 */
public class CommonMrSdk {

    /**
     * volatile makes a thread that skips the lock in getInstance see the fully built instance, not
     * a partly constructed one.
     */
    private static volatile CommonMrSdk SINGLETON;

    /**
     * Fixed in the constructor. Every public method forwards here first and only then does its own
     * side work.
     */
    private final SdkApi sdkApi;

    /**
     * The chat SDK is set up on the first init only.
     */
    private boolean isQiyuInit = false;

    /**
     * Created on first call. The class lock makes concurrent first calls build only one instance.
     */
    public static CommonMrSdk getInstance() {
        // The unlocked check keeps later calls off the class lock. The second check, inside the
        // lock, stops a thread that waited from building another instance.
        if (SINGLETON == null) {
            synchronized (CommonMrSdk.class) {
                if (SINGLETON == null) {
                    SINGLETON = new CommonMrSdk();
                }
            }
        }
        return SINGLETON;
    }

    private CommonMrSdk() {
        // The only place the implementation is chosen.
        sdkApi = new MrGameSdk();
    }

    /**
     * Called by the splash screen, the first activity of the process.
     */
    public void onCreate(Activity activity) {
        // The platform hears of the activity before the ad SDK records the app start.
        sdkApi.onCreate(activity);
        CommonMrAdSdk.getInstance().startApp(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
        CommonMrAdSdk.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
        CommonMrAdSdk.getInstance().onResume(activity);
    }

    public void onStop(Activity activity) {
        // Stop, destroy and restart go only to the platform; the ad SDK is not told.
        sdkApi.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        sdkApi.onRestart(activity);
    }

    /**
     * The launch intent and every new intent. An intent from a chat notification reopens the
     * chat on this activity.
     */
    public void handleIntent(Intent intent, Activity activity) {
        // The platform gets every intent, null included. Only the chat's reopen check needs a
        // non-null one.
        sdkApi.handleIntent(intent);
        if (intent != null) {
            MrQiyuSdk.getInstance().onNewIntent(intent, activity);
        }
    }

    /**
     * Also tells the pay page that the player came back from the outside pay app it opened; that
     * page waits for this to check its order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        sdkApi.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes go only to the platform.
        if (requestCode == MrYsdkPayLayout.PAY_REQUEST) {
            MrPayBack mrPayBack = DataCacheHandler.getMrPayBack();
            if (mrPayBack != null) {
                // Used once: the pay page sets a new one each time it opens a pay app.
                DataCacheHandler.setMrPayBack(null);
                // Cleared before the call, so a pay back that opens another pay app and sets a new
                // one keeps it.
                mrPayBack.onPayBack();
            }
        }
    }

    public void init(final Activity activity, MrInitEntity initEntity, final MrCallback<Void> callback) {
        // The chat is set up before the platform init, and whether or not that init succeeds.
        initQiyu(activity);
        sdkApi.init(activity, initEntity, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The ad SDK is activated before the game's callback runs.
                onInitSuccess(activity);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(MrError error) {
                // A failed init reaches the game without activating the ad SDK, and the chat stays
                // initialised.
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * A logout from the platform's own UI ends like logOut, so the login that follows shows the
     * login screen.
     */
    public void registerLogout(Context context, MrCallback<Void> callback) {
        sdkApi.registerLogout(context, afterLogout(context, callback));
    }

    public void loginWithUI(final Activity activity, final MrCallback<ResponseLoginData> callback) {
        sdkApi.loginWithUI(activity, new MrCallback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                // Runs before the game's callback. The notice request it starts answers later.
                onLoginSuccess(activity, data);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(MrError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    public void logOut(Context context, MrCallback<Void> callback) {
        sdkApi.logOut(context, afterLogout(context, callback));
    }

    /**
     * Once the account is logged out, the stored token and the chat's user go too.
     */
    private MrCallback<Void> afterLogout(final Context context, final MrCallback<Void> callback) {
        return new MrCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Only a successful logout clears the token and the chat user. A failure passes
                // the error on and leaves both in place.
                MrLoginTokenUtil.clearToken(context);
                MrQiyuSdk.getInstance().logout(context);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(MrError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
    }

    /**
     * On the tencent platform the server says first whether this order goes to the platform's own
     * pay dialog (paystatus 1); an answer that fails its checks leaves the web pay.
     */
    public void pay(final Activity activity, final MrPayEntity payEntity, final MrCallback<Void> callback) {
        // Any other platform value, null included, goes straight to the pay.
        if (!"tencent".equals(MetadataHelper.getMrPlatform(activity))) {
            startPay(activity, payEntity, callback);
            return;
        }
        new MrViewModel(null, new ThirdRequestPayStatusData(activity, payEntity)) {
            @Override
            protected void handleResponse(String response) {
                // parseData is empty because only the code, the raw data object and the signature
                // are read here.
                ResponseData status = new ResponseData(response) {
                    @Override
                    protected void parseData(JSONObject jsonData) {
                    }
                };
                if (status.getCode() == 0 && status.getDataJSON() != null && status.validateSign()) {
                    // A missing key sets paystatus to 0.
                    payEntity.setPaystatus(status.getDataJSON().optInt("paystatus", 0));
                }
                // Runs whatever the answer held, so a failed or unsigned status still opens the
                // pay with the paystatus the entity already had.
                startPay(activity, payEntity, callback);
            }

            // Both are left empty because all the work happens in handleResponse.
            @Override
            public void onOpSuccess(ResponseData responseData) {
            }

            @Override
            public void onOpFail(MrError mrError) {
            }
        }.executeTask();
    }

    /**
     * Once the pay flow answers, paid or not, the orders that its dialog stored are checked; a
     * paid one reaches the ad SDK with its price (on the checking thread).
     */
    private void startPay(final Activity activity, MrPayEntity payEntity, final MrCallback<Void> callback) {
        sdkApi.pay(activity, payEntity, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The order check starts before the game hears the result, on both outcomes.
                checkOrders(activity);
                callback.onSuccess(data);
            }

            @Override
            public void onFail(MrError error) {
                checkOrders(activity);
                callback.onFail(error);
            }
        });
    }

    private void checkOrders(final Activity activity) {
        MrPayOrderStatusHandler orderStatus = MrPayOrderStatusHandler.getInstance(activity.getApplicationContext());
        orderStatus.setMrCallback(new MrCallback<Integer>() {
            @Override
            public void onSuccess(Integer price) {
                // The price goes into a JSON string by plain concatenation; for example, 600 gives
                // {"price":600}.
                CommonMrAdSdk.getInstance().payEvent(activity, "{\"price\":" + price + "}");
            }

            @Override
            public void onFail(MrError error) {
            }
        });
        orderStatus.work();
    }

    public boolean hasExitGameDialog(Activity activity) {
        // The activity is not passed on, so the answer depends on the platform alone.
        return sdkApi.hasExitGameDiaolg();
    }

    public void showExitGameDialog(Activity activity) {
        sdkApi.showExitGameDialog(activity);
    }

    public void sendRoleCreateData(Activity activity, MrRoleEntity roleEntity) {
        sdkApi.sendRoleCreateData(activity, roleEntity);
    }

    public void sendRoleLoginData(Activity activity, MrRoleEntity roleEntity) {
        sdkApi.sendRoleLoginData(activity, roleEntity);
    }

    /**
     * The chat keeps the application context, not the activity.
     */
    private void initQiyu(Activity activity) {
        // The flag is set under the lock before init runs, so a second caller returns even while
        // the first is still inside init.
        synchronized (this) {
            if (isQiyuInit) {
                return;
            }
            isQiyuInit = true;
        }
        MrQiyuSdk.getInstance().init(activity.getApplicationContext());
    }

    private void onInitSuccess(Activity activity) {
        MrLogger.d("CommonMrSdk init success");
        // Reached only through the init success callback, so the ad SDK is never activated after a
        // failed init.
        CommonMrAdSdk.getInstance().activateApp(activity);
    }

    /**
     * The ad SDKs get the user id first: ReYun sends it with the register event.
     */
    private void onLoginSuccess(Activity activity, ResponseLoginData data) {
        MrLogger.d("CommonMrSdk login success, new account: " + data.isNew());
        CommonMrAdSdk.getInstance().setUserUniqueID(data.getUid());
        // Only new accounts send the register event; returning ones go straight to the notice.
        if (data.isNew()) {
            CommonMrAdSdk.getInstance().registerEvent(activity);
        }
        showNotice(activity, data.getUid());
    }

    /**
     * The game notice the server holds for this user, queued behind the other login dialogs. No
     * notice (an empty id) shows nothing.
     */
    private void showNotice(final Activity activity, String uid) {
        new MrViewModel(null, new RequestNoticeData(activity, uid)) {
            @Override
            protected void handleResponse(String response) {
                // An empty body leaves nothing to parse, so the method ends here.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                ResponseNoticeData notice = new ResponseNoticeData(response);
                // The code, the signature and a non-empty id must all pass. The answer arrives
                // after the request, by which time the activity may be finishing, and then the
                // dialog is dropped.
                if (notice.getCode() == 0 && notice.validateSign() && !TextUtils.isEmpty(notice.getId())
                        && !activity.isFinishing()) {
                    // Queued, so it waits behind any dialog already showing.
                    DialogManager.getInstance().addDialog(
                            new MrGameBroadcastDialog(activity, notice.getMessage(), notice.getId()));
                }
            }

            @Override
            public void onOpSuccess(ResponseData responseData) {
            }

            @Override
            public void onOpFail(MrError mrError) {
            }
        }.executeTask();
    }
}
