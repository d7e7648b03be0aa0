/*
 * Connects the game to the platform SDK through one shared instance: init stores the Activity and
 * listener, starts the SDK and registers a logout hook that tells the game to switch accounts and
 * logs in again. login opens the SDK login screen, then loginVerify posts the SDK uid to the game
 * server on a worker thread, retries empty replies, and hands the server's uid and token to the
 * listener as JSON. pay parses the game's purchase message, requestCpid asks the server for an
 * order id, and requestPay maps the product to an SDK product id and starts the SDK payment. The
 * lifecycle methods pass Activity events on to the SDK, and the remaining methods handle exit,
 * role events and the isShowFloat flag.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.brirobex.csjs1.R;
import com.callaren.common.CommonMrSdk;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseLoginData;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK包装类
 * 用来对接SDK
 */
public class SdkWrap {
    /**
     * Created lazily by getInstance on first use and then reused for the life of the process.
     */
    private static SdkWrap instance;
    /**
     * Receives init, login and switch-account results; it is called from SDK callbacks and, in
     * loginVerify, from a worker thread.
     */
    private ISDKWrapListener mSDKWrapListener;
    /**
     * Set by init and cast to Activity in every SDK call, so it must be an Activity; before init
     * it is null, and only onExit checks for that.
     */
    private Context mContext = null;
    public String payCallback = null;
    /**
     * tryTimes counts login-verify retries after empty replies; connectDelay is set just before
     * each retry thread starts and is read by that thread as its sleep time.
     */
    int tryTimes = 0, connectDelay = 0;

    private SdkWrap() {
    }

    /**
     * Platform uid from the SDK login, which loginVerify sends to the game server.
     */
    public String mUserId;
    public String mSession;
    /**
     * These are filled by loginVerify from a code-0 server reply and read by pay, so a purchase
     * before a verified login carries a null user id and token and a login time of 0.
     */
    public String mGameUserId;
    public String mGameToken;
    public long mLoginTime;
    public int mNeedDot;
    /**
     * Set only when the reply text contains these keys; otherwise they keep the values from an
     * earlier login or their defaults.
     */
    public int mNeedRealNameAuth;
    public  String mIdNo;

    public static SdkWrap getInstance() {
        if (instance == null) {
            instance = new SdkWrap();
        }
        return instance;
    }

    /**
     * 初始化
     */
    protected void init(Context context, ISDKWrapListener sdkWrapListener) {
        // init must run before any other method, since every SDK call casts mContext and every
        // callback uses mSDKWrapListener.
        mContext = context;
        mSDKWrapListener = sdkWrapListener;
        InitSDK();
    }

    protected void onCreate(Context context) {
    }

    protected void onStart() {
    }

    /**
     * Each lifecycle method from here down passes its event to the SDK with the stored Activity;
     * onCreate, onStart and the two public handlers below do nothing.
     */
    protected void onPause() {
        CommonMrSdk.getInstance().onPause((Activity) mContext);
    }

    protected void onResume() {
        CommonMrSdk.getInstance().onResume((Activity) mContext);
    }

    protected void onStop() {
        CommonMrSdk.getInstance().onStop((Activity) mContext);
    }

    protected void onDestroy() {
        CommonMrSdk.getInstance().onDestroy((Activity) mContext);
    }

    protected void onRestart() {
        CommonMrSdk.getInstance().onRestart((Activity)mContext);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonMrSdk.getInstance().onActivityResult(requestCode, resultCode, data,(Activity) mContext);
    }

    protected void onNewIntent(Intent intent) {
        CommonMrSdk.getInstance().handleIntent(intent,(Activity) mContext);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Static, so the value is shared by every instance; closeUserCenter sets it to false and
     * nothing in this class sets it back.
     */
    public static Boolean isShowFloat = true;


    /**
     * 初始化SDK
     */
    public void InitSDK() {
        initMr();
    }

    private void initMr() {
        MrInitEntity mrInitEntity = new MrInitEntity();
        mrInitEntity.setDebug(true);
        CommonMrSdk.getInstance().init((Activity)mContext, mrInitEntity, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mSDKWrapListener.onInitResult(Gloable.FUN_INIT_SUCCESS,"初始化成功");
            }

            @Override
            public void onFail(MrError mrError) {
                mSDKWrapListener.onInitResult(Gloable.FUN_INIT_FAILE,"初始化失败");
                GameUtils.log("mr sdk init error !!!");
            }
        });
        // Registered right after init without waiting for its result; each logout the SDK reports
        // makes the game switch accounts and reopens the login screen.
        CommonMrSdk.getInstance().registerLogout(mContext, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mSDKWrapListener.onSwitchAccount();
                login();
            }

            @Override
            public void onFail(MrError mrError) {

            }
        });
    }


    /**
     * 登录
     */
    public void login() {


        // The SDK uid is stored first because loginVerify reads mUserId when it builds the
        // request; an SDK login failure goes to the listener with the error text and is never
        // verified.
        CommonMrSdk.getInstance().loginWithUI((Activity)mContext, new MrCallback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                //登录成功
                mUserId = data.getUid();
                loginVerify();
            }

            @Override
            public void onFail(MrError error) {
                //登录失败
                mSDKWrapListener.onLoginResult(Gloable.FUN_LOGIN_FAILE,error.toString());
                GameUtils.log("mr login fail :"+error.getMsg()+" code :"+error.getCode());
            }
        });
    }

    /**
     * 登录验证
     */
    public void loginVerify() {
        // Only building the map and starting the thread happen under the lock; the network call
        // and any retry run after it is released, so overlapping calls each post their own
        // request.
        synchronized (this) {
            // Built from the fields at call time, so each retry reads mUserId afresh.
            final TreeMap data = new TreeMap();
            data.put("userId", mUserId);
            data.put("device", GameUtils.getDeviceID(mContext));
            data.put("auditState", Gloable.appinfo.get("auditState"));
            data.put("packageId", Gloable.appinfo.get("packageId"));
            data.put("subPkgId", Gloable.appinfo.get("subPkgId"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on its own thread, so the reply handling and every listener call below
                    // happen off the UI thread.
                    String result = GameUtils.sendPost("https://api.game.example/login-server/login/" + Gloable.appinfo.get("packageId"), data, 2, "json");
                    if (result != null && result.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsonObject2 = new JSONObject();
                                mGameUserId = jsonObject.getString("uid");
                                mGameToken = jsonObject.getString("token");
                                mLoginTime = jsonObject.getLong("loginTime");
                                mNeedDot = jsonObject.getInt("needDot");
                                // The check is on the raw reply text, not on parsed keys; if the
                                // text matches but the field is absent or not a number, getInt
                                // throws and the catch below reports a login failure.
                                if(result.contains("needRealNameAuth"))
                                {
                                    mNeedRealNameAuth = jsonObject.getInt("needRealNameAuth");
                                    jsonObject2.put("needRealNameAuth",mNeedRealNameAuth);
                                }
                                if(result.contains("idNo"))
                                {
                                    mIdNo = jsonObject.getString("idNo");
                                    jsonObject2.put("idNo",mIdNo);
                                }
                                // The listener gets a new object, not the raw reply: for example
                                // code 0, uid "7", token "t", loginTime 100 and needDot 1 become
                                // user_id "7", token "t", loginTime 100 and needDot 1, plus any
                                // optional keys above.
                                jsonObject2.put("user_id",mGameUserId);
                                jsonObject2.put("token", mGameToken);
                                jsonObject2.put("loginTime",mLoginTime);
                                jsonObject2.put("needDot",mNeedDot);
                                mSDKWrapListener.onLoginResult(Gloable.FUN_LOGIN_SUCCESS,jsonObject2.toString());
                                // The retry counter is reset here, after a verification with code
                                // 0, and when the retries run out.
                                tryTimes = 0;
                            }else
                            {
                                // A non-zero code is reported as a failure at once, without a
                                // retry.
                                GameUtils.printToast(mContext,"登录验证失败，请联系开发人员");
                                mSDKWrapListener.onLoginResult(Gloable.FUN_LOGIN_FAILE,"");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GameUtils.log("登录结果Json解析异常");
                            mSDKWrapListener.onLoginResult(Gloable.FUN_LOGIN_FAILE,"");
                        }
                    } else {
                        // The response was empty, so the call is retried. A tryTimes of 0 or 1
                        // waits 500 ms and 2 waits 1500 ms. At 3 or more, failure code 19 is
                        // reported and the counter starts again for the next login, so at most
                        // three retries follow the first attempt of each login.
                        if (tryTimes <= 1) {
                            connectDelay = 500;
                        } else if (tryTimes > 1 && tryTimes < 3) {
                            connectDelay = 1500;
                        } else {
                            tryTimes = 0;
                            mSDKWrapListener.onLoginResult(Gloable.FUN_LOGIN_FAILE, "");
                            return;
                        }
                        // Incremented before the retry thread starts, so that thread's loginVerify
                        // sees the next backoff step; with empty replies throughout, the waits are
                        // 500, 500 and 1500 ms, 2.5 s in total, before the fourth empty reply
                        // fails.
                        tryTimes++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An interrupt during the sleep ends this retry chain without
                                    // any call to the listener.
                                    Thread.sleep(connectDelay);
                                    loginVerify();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }).start();

        }
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        // Opens the login screen only after the SDK logout succeeds; a failed logout keeps the
        // current session, and this method itself never calls onSwitchAccount.
        CommonMrSdk.getInstance().logOut(mContext, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                login();
            }

            @Override
            public void onFail(MrError mrError) {

            }
        });
    }

    /**
     * 支付
     */
    public void pay(String callbackUrl, String message) {
        // The lock covers parsing and starting the order request only; the order reply and the
        // payment finish later on other threads.
        synchronized (this) {
            this.payCallback = callbackUrl;
            try {
                // Any missing or mistyped field in the message throws JSONException, and then no
                // order is requested and the player is told the pay failed.
                JSONObject jsonObject = new JSONObject(message);
                final PayInfo pay = new PayInfo();
                // User id, token and login time come from the last verified login, not from the
                // message.
                pay.setUserId(mGameUserId);
                // money must be an int; getProductID divides it by 100, so a value of 600 counts
                // as 6.
                pay.setAmount(jsonObject.getInt("money"));
                pay.setModuleType(jsonObject.getInt("type"));
                pay.setProductId(jsonObject.getString("productId"));
                pay.setProductName(jsonObject.getString("productName"));
                pay.setProductInfo("购买" + jsonObject.getString("productName"));
                pay.setServerId(jsonObject.getInt("server_id"));
                pay.setServerName(jsonObject.getString("server_name"));
                pay.setRoleName(jsonObject.getString("role_name"));
                pay.setRoleLevel(jsonObject.getInt("role_level"));
                pay.setRoleId(jsonObject.getString("role_id"));
                pay.setGameToken(mGameToken);
                pay.setLoginTime(mLoginTime + "");
                requestCpid(pay);
            } catch (JSONException e) {
                e.printStackTrace();
                GameUtils.printToast(mContext, "支付失败，请稍后重试");
            }
        }
    }

    /**
     * 请求CPID
     */
    @SuppressLint("StaticFieldLeak")
    private void requestCpid(final PayInfo payInfo) {
        // Every value sent is a string; the numbers in PayInfo are converted with String.valueOf.
        final TreeMap data = new TreeMap();
        data.put("uid", payInfo.getUserId());
        data.put("packageId", Gloable.appinfo.get("packageId"));
        data.put("serverId", String.valueOf(payInfo.getServerId()));
        data.put("productId", payInfo.getProductId());
        data.put("currency", Gloable.appinfo.get("currency"));
        data.put("money", String.valueOf(payInfo.getAmount()));
        data.put("productName", payInfo.getProductName());
        data.put("productDesc", payInfo.getProductInfo());
        data.put("roleId", payInfo.getRoleId());
        data.put("token", payInfo.getGameToken());
        data.put("type", String.valueOf(payInfo.getModuleType()));
        data.put("loginTime", payInfo.getLoginTime());
        data.put("subPkgId",Gloable.appinfo.get("subPkgId"));
        // Runs on the shared thread pool so it does not queue behind other AsyncTasks;
        // doInBackground posts the form off the UI thread and onPostExecute handles the reply on
        // the UI thread.
        new AsyncTask<Object, Object, String>() {
            int count = 3;
            @Override
            protected String doInBackground(Object[] objects) {
                return GameUtils.sendPost("https://api.game.example/login-server/order/" + Gloable.appinfo.get("packageId"), data, count, "form");
            }

            @Override
            protected void onPostExecute(String result) {
                GameUtils.log("getcpid:",result);
                if (result != null && result.length() > 0) {
                    String orderID = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // orderID must be a JSON number; a string value makes getInt throw and
                            // leaves the id empty.
                            orderID = String.valueOf(jsonObject.getInt("orderID"));
                        }
                    } catch (JSONException e) {
                        GameUtils.log("获取订单号时JSON解析异常");
                        e.printStackTrace();
                    }
                    // Payment starts only with the server's order id. A non-zero code or malformed
                    // JSON leaves orderID empty and shows the order failure instead.
                    if (orderID.isEmpty()) {
                        GameUtils.printToast(mContext, mContext.getResources().getString(R.string.get_cpid_error) + result);
                    } else {
                        requestPay(payInfo, orderID);
                    }
                } else {
                    // A null or empty reply shows the same message with the reply appended.
                    GameUtils.printToast(mContext, mContext.getResources().getString(R.string.get_cpid_error) + result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * SDK支付
     */
    private void requestPay(PayInfo payInfo, String orderID) {
        // A product with no SKU ends the payment here without any message to the player.
        String skuID = getProductID(payInfo);
        if (skuID == null) {
            return;
        }

        MrPayEntity mrPayEntity = new MrPayEntity();
        mrPayEntity.setProductid(skuID);
        mrPayEntity.setUid(payInfo.getUserId());
        mrPayEntity.setRoleid(payInfo.getRoleId());
        mrPayEntity.setRolename(payInfo.getRoleName());
        mrPayEntity.setRolelevel(payInfo.getRoleLevel() + "");
        // The server order id goes into both extradata and gamecno, which ties the SDK payment to
        // the order created in requestCpid.
        mrPayEntity.setExtradata(orderID);
        mrPayEntity.setServerid(payInfo.getServerId() + "");
        mrPayEntity.setGamecno(orderID);
        mrPayEntity.setNotifyurl("https://api.game.example/login-server/payChannel/26");
        mrPayEntity.setChannel("1");
        // Success needs no action here; a failure only shows a toast.
        CommonMrSdk.getInstance().pay((Activity) mContext, mrPayEntity, new MrCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFail(MrError mrError) {
                GameUtils.printToast(mContext,"支付失败，请稍后重试");
            }
        });
    }


    /**
     * 获取商品ID
     */
    private String getProductID(PayInfo payInfo) {
        // productId must be a numeric string: Integer.valueOf is outside the try, so anything else
        // throws NumberFormatException out of this method.
        int productId = 0;
        productId = Integer.valueOf(payInfo.getProductId());
        String skuId = null;
        int type = payInfo.getModuleType();
        int payMoney = payInfo.getAmount();
        // For types 5000001 through 6000000 the amount is divided by 100 with integer division, so
        // money 3000 gives 30 and productId 1001, and 3050 also gives 30; an amount with no case
        // keeps the parsed productId.
        if (type >= 5000001 && type <= 6000000) {  //此类型按金额（元）映射固定商品ID
            switch (payMoney / 100) {
                case 6:
                    productId = 101;
                    break;
                case 12:
                    productId = 1103;
                    break;
                case 18:
                    productId = 1104;
                    break;
                case 30:
                    productId = 1001;
                    break;
                case 68:
                    productId = 1002;
                    break;
                case 128:
                    productId = 1005;
                    break;
                case 198:
                    productId = 1007;
                    break;
                case 328:
                    productId = 905;
                    break;
                case 448:
                    productId = 1105;
                    break;
                case 648:
                    productId = 906;
                    break;
                case 3:
                    productId = 1102;
                    break;
                case 1:
                    productId = 1101;
                    break;
            }
        }

        try {
            // The lookup key is the product id as text, so 1001 looks up "1001"; any exception it
            // throws is logged and leaves skuId null.
            skuId = Gloable.orders.getString(String.valueOf(productId));
        } catch (Exception e) {
            GameUtils.log(">>>获取productId异常" + e);
        }

        return skuId;
    }

    /**
     * 退出
     */
    public void onExit() {
        // Nothing is shown before init has stored a context.
        if (mContext == null)return;
        // The SDK's own exit dialog takes priority, and the local dialog below is used only when
        // the SDK has none.
        if (CommonMrSdk.getInstance().hasExitGameDialog((Activity)mContext)) {
            CommonMrSdk.getInstance().showExitGameDialog((Activity)mContext);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);
            builder.setTitle("提示");
            builder.setMessage("确认退出游戏吗？");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity)mContext).finish();
                    // After finishing the Activity the whole process ends, so the game exits fully
                    // rather than staying alive in the background.
                    System.exit(0);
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
    }

    /**
     * 角色信息回传
     */
    public void roleInfo(String message) {


    }

    /**
     * 统计事件
     */
    public void analysisLogEvent(String message) {
        // A null or empty message is ignored.
        if(message == null || message.isEmpty())return;
        try {
            JSONObject jsonObject = new JSONObject(message);
            // All six fields are read before the switch, so any missing or mistyped one throws
            // JSONException and nothing is sent, even for an event type that would be ignored
            // anyway.
            int type =  jsonObject.getInt("evenType");
            int server_id = jsonObject.getInt("server_id");
            int role_level = jsonObject.getInt("role_level");
            int role_vip = jsonObject.getInt("role_vip");
            String role_id = jsonObject.getString("role_id");
            String role_name = jsonObject.getString("role_name");
            MrRoleEntity mrRoleEntity = new MrRoleEntity();
            mrRoleEntity.setRoleid(role_id);
            mrRoleEntity.setServerId(server_id+"");
            mrRoleEntity.setRoleLevel(role_level+"");
            mrRoleEntity.setRoleName(role_name);
            mrRoleEntity.setVipLevel(role_vip+"");
            // evenType 6 reports role creation and 7 reports a role login to the SDK; other values
            // are parsed and then dropped.
            switch (type)
            {
                case 6:
                    CommonMrSdk.getInstance().sendRoleCreateData((Activity) mContext,mrRoleEntity);
                    break;
                case 7:
                    CommonMrSdk.getInstance().sendRoleLoginData((Activity) mContext,mrRoleEntity);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeUserCenter() {
        // Clears the static flag, so the change is seen by every instance.
        isShowFloat = false;
    }
}
