/*
 * Runs three features end to end from a launcher start: the customer-service chat opened from the
 * floating ball, the notice shown after login and hidden per user, and the events sent to each
 * ad-statistics class. setUp only resets the server and grants permissions, so a test can set
 * manifest meta-data before start() launches the app. The helpers chain the real flow: log in
 * through the dialog, report a role through the page bridge so the floating ball appears, and pay
 * through the web pay dialog. The assertions read the server's recorded requests and the public
 * recording fields of the chat and tracking classes.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.bridge;
import static com.mivivan.myapplication.GameStart.openLogin;
import static com.mivivan.myapplication.GameStart.waitForEnterGame;
import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.click;
import static com.mivivan.myapplication.GameStart.dialog;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.type;
import static com.mivivan.myapplication.GameStart.view;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static com.mivivan.myapplication.GameStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bytedance.applog.AppLog;
import com.callaren.sdk.dialog.MrGameBroadcastDialog;
import com.callaren.sdk.dialog.MrPayWebViewDialog;
import com.callaren.sdk.utils.GlideImageLoader;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.view.floatingwindow.FloatingWindowBigView;
import com.callaren.sdk.view.floatingwindow.FloatingWindowSmallView;
import com.qiyukf.unicorn.api.Unicorn;
import com.qq.e.track.GDTTracker;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Account;
import standin.Notice;
import standin.StandInServer;

/** J42 customer service, J43 the game notice after login, J44 the ad-statistics events; from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndStatisticsTest {

    /**
     * The server is set in setUp; game and page are set only by start(), so the helpers that use
     * them need start() to have run.
     */
    private StandInServer server;
    private MainActivity game;
    private GameSysWebView page;

    @Before
    public void setUp() {
        server = server();
        grantPermissions();
    }

    private void start() {
        game = GameStart.startInitialised();
        page = webView(game);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the account login page: name, password, login; until the game is entered. */
    private void logInOnAccountPage(String name, String password) {
        type("r2_login_user_et", name);
        type("r2_login_pwd_et", password);
        click("r2_login_button");
        waitForEnterGame(page);
    }

    /** The page reports the role's login: the floating ball comes up. */
    private void reportRole() {
        // The JSON is the page's role report; the role name contains escaped quotes so that the
        // chat test can check they survive intact into the chat fields.
        bridge(page).analysisLogEvent("cb", "{\"evenType\":7,\"server_id\":3,\"role_level\":12,\"role_vip\":1,"
                + "\"role_id\":\"r77\",\"role_name\":\"勇者\\\"一号\\\"\"}");
        idle();
    }

    private <T extends View> T window(Class<T> type) {
        // The floating ball and its panel are added as windows, not as activity views, so they are
        // searched among the views that the shadow window manager holds; the result is null when
        // none of that class is up.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        for (View v : views) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Taps the floating ball; returns the panel's customer-service button. */
    private View serviceButton() {
        View ball = window(FloatingWindowSmallView.class);
        // A down and an up at the same point 10 ms apart make a tap without movement, after which
        // the big panel is looked up.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return window(FloatingWindowBigView.class)
                .findViewById(ResourceUtil.getIdIdentifier(app(), "floating_big_customer_service"));
    }

    /** The page's pay call for product 101 (6 yuan). */
    private void pay() {
        // money is in fen: 600 is the 6 yuan that reappears as totalpay 6, currency_amount 6, CNY
        // 6.0 and, doubled by a weight of 2, the PURCHASE value 1200.
        bridge(page).pay("payCb", "{\"money\":600,\"type\":1,\"productId\":\"101\",\"productName\":\"钻石\",\"server_id\":3,"
                + "\"server_name\":\"三服\",\"role_name\":\"勇者\",\"role_level\":12,\"role_id\":\"r77\"}");
    }

    private static void waitForPage(final WebView web, final String part) {
        waitUntil(part, new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent load is checked, so the wait ends when the web view's
                // latest page contains the part.
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains(part);
            }
        });
    }

    private static void navigate(WebView web, String url) {
        // Hands the URL to the web view's client as if the page followed a link, so the client's
        // own handling of the custom pay schemes runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** The dialog in front if it is of the class and showing, else null. */
    private static <T extends Dialog> T showing(Class<T> type) {
        Dialog d = dialog();
        // Null when the front dialog is of another class or is no longer showing.
        return type.isInstance(d) && d.isShowing() ? type.cast(d) : null;
    }

    /** Pays 6 yuan on the web pay page; the billing server marks the order paid. */
    private void paidOrder() {
        pay();
        waitUntil("pay page", new Callable<Boolean>() {
            public Boolean call() {
                return showing(MrPayWebViewDialog.class) != null;
            }
        });
        WebView web = (WebView) showing(MrPayWebViewDialog.class)
                .findViewById(ResourceUtil.getIdIdentifier(app(), "mr_webview"));
        // The pay page's steps in order: wait for its first page, pick the pay method by the
        // custom scheme, wait for the pay-data request, mark the order paid on the server, then
        // signal success through the end scheme.
        waitForPage(web, "phalapi.sdkvendor.example");
        navigate(web, "mrgamepay:alipay");
        waitForPage(web, "PayApi.payData");
        // The newest order in the server's list is the one this pay has just created.
        assertTrue(server.markPaid(server.orders().get(server.orders().size() - 1).cno));
        navigate(web, "mrgamepayover:success");
    }

    /** The customer-service user info fields, key → value. */
    private static Map<String, String> chatFields() throws Exception {
        // The user info data is a JSON array of objects with key and value; optString returns a
        // default instead of throwing when a value is missing.
        JSONArray data = new JSONArray(Unicorn.userInfo.data);
        Map<String, String> fields = new HashMap<String, String>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject field = data.getJSONObject(i);
            fields.put(field.getString("key"), field.optString("value"));
        }
        return fields;
    }

    @Test
    public void serviceButtonOpensTheChatWithTheUserRoleAndTotalPay() throws Exception {
        start();
        // The Glide image loader shows that the chat SDK was set up during init, before any login.
        assertTrue("chat set up at init", Unicorn.imageLoader instanceof GlideImageLoader);
        Account player = server.addAccount("player42", "secret42", "13800000042");
        openLogin(page);
        click("account_login_tv");
        logInOnAccountPage("player42", "secret42");
        reportRole();
        paidOrder();

        View service = serviceButton();
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        waitUntil("chat opened", new Callable<Boolean>() {
            public Boolean call() {
                return !Unicorn.OPENED.isEmpty();
            }
        });
        assertEquals("客服", Unicorn.OPENED.get(0).title);
        // The chat needs the user's details, so opening it asks the server's extend/userdetail for
        // the logged-in uid.
        assertEquals(player.uid, server.lastRequest("extend/userdetail").params.get("uid"));
        assertEquals(player.uid, Unicorn.userInfo.userId);
        Map<String, String> fields = chatFields();
        assertEquals("player42", fields.get("account"));
        assertEquals("3", fields.get("serverid"));
        assertEquals("勇者\"一号\"", fields.get("rolename"));
        // 6 is the one paid order of 600 fen, counted in yuan.
        assertEquals("6", fields.get("totalpay"));
    }

    @Test
    public void withTheServiceSwitchNotTrueNeitherTheContactLinkNorThePanelOpensTheChat() {
        // Set before start() so that the launch reads the switch.
        GameStart.meta("Mr_IS_SHOW_CS", "_true");
        start();
        server.addAccount("player42", "secret42", "13800000042");
        openLogin(page);
        click("account_login_tv");
        click("contact_us");
        // The account query of the link and the login run one after the other.
        logInOnAccountPage("player42", "secret42");
        // Exactly one user-detail request, the one the contact link made.
        assertEquals(1, server.requests("extend/userdetail").size());
        reportRole();

        // With the switch as set above, the panel's service button is hidden and no chat is opened
        // or set up.
        assertEquals(View.GONE, serviceButton().getVisibility());
        assertTrue(Unicorn.OPENED.isEmpty());
        assertNull("no chat set up", Unicorn.appKey);
    }

    /** Waits for a notice dialog, newly shown, with the HTML; returns its dialog. */
    private static Dialog waitForNotice(final String html) {
        // Matching on the HTML loaded into the notice's web view tells which of two notices is up;
        // a notice dialog showing other HTML does not end the wait.
        waitUntil("notice " + html, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = showing(MrGameBroadcastDialog.class);
                return d != null && html.equals(shadowOf((WebView) d.findViewById(
                        ResourceUtil.getIdIdentifier(app(), "mr_broadcast_dialog_webview"))).getLastLoadDataWithBaseURL().data);
            }
        });
        return showing(MrGameBroadcastDialog.class);
    }

    private static void confirm(Dialog notice, boolean hide) {
        ((CheckBox) notice.findViewById(ResourceUtil.getIdIdentifier(app(), "is_show_next_time"))).setChecked(hide);
        // The checkbox is set before confirm is pressed: ticked asks the server to hide the notice
        // for this user, unticked only closes it.
        notice.findViewById(ResourceUtil.getIdIdentifier(app(), "mr_broadcast_confirm")).performClick();
        idle();
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeShowsAfterLoginAndOnceHiddenDoesNotComeBack() {
        // Two notices are posted; the newer one is the one shown after the first login.
        Notice older = server.postNotice("活动公告", "<p>周末双倍经验</p>");
        final Notice newer = server.postNotice("维护公告", "<p style=\"color:#c00\">今晚停服维护，补偿100%</p>");
        start();
        final Account player = server.addAccount("player43", "secret43", "13800000043");
        openLogin(page);
        click("account_login_tv");
        logInOnAccountPage("player43", "secret43");

        confirm(waitForNotice(newer.html), true);
        assertEquals(player.uid, server.lastRequest("notice/getNotice").params.get("uid"));
        // The hide request is answered in the background, so the test waits for the server's
        // record instead of checking at once.
        waitUntil("notice hidden", new Callable<Boolean>() {
            public Boolean call() {
                return newer.hiddenBy.contains(player.uid);
            }
        });
        assertEquals(newer.id, server.lastRequest("notice/hideNotice").params.get("id"));

        // The next login (stored token) gets the notice not hidden; closed unticked, it stays.
        openLogin(page);
        confirm(waitForNotice(older.html), false);
        openLogin(page);
        waitForNotice(older.html);
        // One notice fetch per login makes three, and only the ticked close sent a hide request.
        assertEquals(3, server.requests("notice/getNotice").size());
        assertEquals(1, server.requests("notice/hideNotice").size());
    }

    /**
     * The manifest names the ad SDK; the application starts it. Then the launcher start, a quick
     * registration (a new account) and a paid order of 6 yuan, whose stored order is found paid
     * once the pay ends. Returns the new account's uid.
     */
    private String playWithAdSdk(String name, final List<String> events, final String payEvent) {
        // The name is set before Application.onCreate is called again by hand, because the
        // application starts the named ad SDK at its creation, and for this test that creation had
        // already happened.
        GameStart.meta("Mr_ADSDK_NAME", name);
        app().onCreate();
        start();
        openLogin(page);
        // The quick-login button registers a new account, which produces the register events.
        click("guest_or_one_key_login_btn");
        waitForEnterGame(page);
        paidOrder();
        // The purchase event is recorded after the pay ends, so the test waits until the recording
        // list's text contains it.
        waitUntil(payEvent, new Callable<Boolean>() {
            public Boolean call() {
                return events.toString().contains(payEvent);
            }
        });
        // The new account's uid is read from the game/login request made when the game was
        // entered.
        return server.lastRequest("game/login").params.get("userId");
    }

    private static void assertEvents(List<String> events, String... expected) {
        for (String e : expected) {
            // Matched against the list's text, so each expected value may be any part of one
            // recorded event.
            assertTrue(e + " in " + events, events.toString().contains(e));
        }
    }

    @Test
    public void touTiaoGetsStartActivationUserRegisterPurchaseAndLifecycle() {
        // The purchase wait looks for currency_amount 6, the 600 fen of paidOrder in yuan.
        String uid = playWithAdSdk("_TouTiaoActionSDK", AppLog.EVENTS, "\"currency_amount\":6}");
        assertEvents(AppLog.EVENTS, "startApp", "resumeApp", "active_app",
                "register {\"method\":\"mrgame\",\"is_success\":true}", "purchase {");
        assertEquals(uid, AppLog.userUniqueID);
    }

    @Test
    public void gdtActionGetsStartRegisterAndPurchaseInFenTimesTheWeight() {
        // With a weight of 2, the 600 fen are doubled: 600 × 2 gives the PURCHASE value 1200 that
        // the wait looks for.
        GameStart.meta("GDT_PAY_WEIGHTS", "_2");
        playWithAdSdk("_MrGDTActionSDK", GDTAction.ACTIONS, "PURCHASE {\"value\":1200}");
        // The start event is the first action recorded, before registration and purchase.
        assertEquals("START_APP {\"audience_type\":0}", GDTAction.ACTIONS.get(0));
        assertEvents(GDTAction.ACTIONS, "REGISTER");
    }

    @Test
    public void reYunGetsStartActivationRegisterWithTheUserAndPayment() {
        // The payment line is matched on the part that holds the amount 6.0 in CNY.
        String uid = playWithAdSdk("_ReYunActionSDK", Tracking.EVENTS, " undefined CNY 6.0");
        assertEvents(Tracking.EVENTS, "event startApp", "event activateApp", "register " + uid);
    }

    @Test
    public void tencentTrackerGetsActivationRegisterAndCost() {
        playWithAdSdk("_AdTencentSDK", GDTTracker.EVENTS, "MOBILEAPP_COST");
        assertEquals("ANDROID", GDTTracker.initPlatform);
        assertEvents(GDTTracker.EVENTS, "activateApp", "MOBILEAPP_REGISTER");
    }

    @Test
    public void emptyAdSdkNameSendsNothing() {
        // With no ad SDK named, the start, the registration and the entry to the game leave every
        // recording list empty and no user id set.
        GameStart.meta("Mr_ADSDK_NAME", "_");
        app().onCreate();
        start();
        openLogin(page);
        click("guest_or_one_key_login_btn");
        waitForEnterGame(page);
        assertTrue(AppLog.EVENTS.isEmpty() && GDTAction.ACTIONS.isEmpty() && Tracking.EVENTS.isEmpty()
                && GDTTracker.EVENTS.isEmpty());
        assertNull(AppLog.userUniqueID);
    }
}
