/*
 * Wraps the Unicorn customer-service chat API behind a lazily created singleton. Every public
 * method first reads the customer-service metadata flag and returns without doing anything unless
 * the flag is exactly "True". init must run before the chat can open. showCustomerServiceWindow
 * then either clears the user info for an anonymous session or registers a JSON profile of
 * account, game, server, role and total pay, and it opens the chat screen only from the success
 * callback of setUserInfo. logout clears the registered user, and onNewIntent reopens the window
 * when a notification intent arrives.
 */
package com.callaren.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.GlideImageLoader;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.windowmanager.FloatingWindowManager;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.json.JSONObject;

import java.util.Formatter;

public class MrQiyuSdk {
    private static MrQiyuSdk SINGLETON = null;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static MrQiyuSdk getInstance() {
        if (SINGLETON == null) {
            synchronized (MrQiyuSdk.class) {
                if (SINGLETON == null) {
                    SINGLETON = new MrQiyuSdk();
                }
            }
        }

        return SINGLETON;
    }

    private MrQiyuSdk() {

    }

    public void init(Context ctx){
        boolean ret = isShowCS(ctx);
        if (!ret) return;

        // 由第一个参数Context，第二个参数APPKey，第三个参数是选项配置，第四个参数ImageLoader是用来对
        // 第三方图片加载库的一个封装
        YSFOptions options = new YSFOptions();
        // Gives the options a notification config object before init, rather than leaving that
        // setting null.
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        Unicorn.init(ctx, "YOUR_QIYU_APP_KEY", options, new GlideImageLoader(ctx));
    }

    /**
     * 打开客服窗口
     * @param ctx
     */
    public void showCustomerServiceWindow(final Context ctx, final String totalPay) {
        boolean ret = isShowCS(ctx);
        if (!ret) return;

        // No stored user id means no logged-in player, so the user info is reset to null and the
        // chat runs as anonymous. The window opens only after that reset succeeds; on failure or
        // exception nothing happens and the window stays closed.
        if (TextUtils.isEmpty(SharedPreferenceUtil.getUserId(ctx))) {
            Unicorn.setUserInfo(null, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    openQiyu(ctx);
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        } else {
            // With a user id, the full profile is built and registered before the window opens.
            firstOpenQiyu(ctx, totalPay);
        }
    }

    /**
     * 注销用户信息
     * @param ctx
     */
    public void logout(Context ctx){
        boolean ret = isShowCS(ctx);
        if (!ret) return;

        Unicorn.setUserInfo(null);
        // Clears the locally stored chat login user id as well as the SDK-side user, so the two
        // stay in step.
        SharedPreferenceUtil.saveQiyuLoginUserId(ctx, null);
    }

    public void onNewIntent(Intent intent, Activity ctx){
        boolean ret = isShowCS(ctx);
        if (!ret) return;

        // Replacing the activity's intent means later getIntent calls see this new intent.
        ctx.setIntent(intent);
        // A notification tap carries this extra. After the window is shown, the intent is swapped
        // for an empty one so a later check of this activity's intent no longer finds the extra.
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){

            FloatingWindowManager.uiThreadShowCustomerServiceWindow(ctx);
            ctx.setIntent(new Intent());
        }
    }

    private boolean isShowCS(Context ctx){
        String isShowCS = MetadataHelper.getMrShowCustomerService(ctx);

        // The comparison is case-sensitive: "true" or "TRUE" return false, and so does a missing
        // or empty value.
        if (TextUtils.isEmpty(isShowCS) || ! isShowCS.equals("True")) {
            return false;
        } else {
            return true;
        }
    }

    private void openQiyu(Context ctx) {
        Unicorn.openServiceActivity(
                ctx,                      // 上下文
                "客服",                      // 聊天窗口的标题
                new ConsultSource("", "来源页面标题", "custom information string") // 咨询的发起来源，包括发起咨询的url，title，描述信息等
        );
    }

    private void firstOpenQiyu(final Context ctx, String totalPay){
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = SharedPreferenceUtil.getUserId(ctx);

        String username = SharedPreferenceUtil.getUsername(ctx);
        // An empty stored username is shown to the agent as the guest label.
        if(username.equals("")){
            username = "游客";
        }

        String gameName = ResourceUtil.findStringByName(ctx, "app_name");

        String serverId = "";
        String roleName = "";
        // Server and role come from the cached login role; with no role cached, both stay empty
        // strings in the profile.
        MrRoleEntity roleInfo = DataCacheHandler.getLoginRoleInfo();
        if(roleInfo != null){
            serverId = roleInfo.getServerId();
            roleName = roleInfo.getRoleName();
        }

        Formatter fo = new Formatter();
        // The placeholders fill indexes 0 to 4 in order: account, game name, server id, role name,
        // total pay. Each value is written as a quoted, escaped JSON string (a null one as "").
        fo.format("[\n" +
                "{\"key\":\"real_name\", \"value\":\"\", \"hidden\":true},\n" +
                "{\"key\":\"mobile_phone\", \"hidden\":true},\n" +
                "{\"key\":\"email\", \"value\":\"\", \"hidden\":true},\n" +
                "{\"key\":\"avatar\", \"value\": \"https://qiyukf.com/def_avatar.png\"},\n" +   //用户头像
                "{\"index\":0, \"key\":\"account\", \"label\":\"账号\", \"value\":%s},\n" +
                "{\"index\":1, \"key\":\"gamename\", \"label\":\"游戏名\", \"value\":%s},\n" +
                "{\"index\":2, \"key\":\"serverid\", \"label\":\"服务器ID\", \"value\":%s},\n" +
                "{\"index\":3, \"key\":\"rolename\", \"label\":\"角色名\", \"value\":%s},\n" +
                "{\"index\":4, \"key\":\"totalpay\", \"label\":\"充值总额\", \"value\":%s}]", JSONObject.quote(username),
                JSONObject.quote(gameName), JSONObject.quote(serverId), JSONObject.quote(roleName), JSONObject.quote(totalPay));

        // Formatter.toString returns all text formatted so far, so the full JSON array becomes the
        // custom data sent with the user id.
        userInfo.data = fo.toString();

        // Registration is asynchronous, and the chat opens only in onSuccess. A failed or thrown
        // registration leaves the window closed and reports nothing to the caller.
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                openQiyu(ctx);
            }

            @Override
            public void onFailed(int code) {}

            @Override
            public void onException(Throwable exception) {}
        });
    }

}
