/*
 * Logs a player in through the SDK's account login dialog, then drives the game page's pay call
 * through the JS bridge and checks what the game server, the billing server, the dialogs and the
 * toasts do. setUp leaves every test in the same logged-in state: the account is registered on the
 * server, the dialog fields are filled, and the wait ends once the page has entered the game.
 * Helpers find SDK views by resource name on the topmost showing dialog and wait for a pay
 * dialog's web view to load a page. They steer that view by handing custom-scheme URLs to its
 * WebViewClient, as the pay page would. Stored orders are read back through MrPayOrderDBHandler to
 * see which orders the SDK still keeps.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.bridge;
import static com.mivivan.myapplication.GameStart.openLogin;
import static com.mivivan.myapplication.GameStart.waitForEnterGame;
import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirobex.csjs1.R;
import com.bytedance.applog.AppLog;
import com.callaren.common.CommonMrSdk;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.dialog.MrPayWebViewDialog;
import com.callaren.sdk.dialog.MrYsdkPayDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.MrPayOrderDBHandler;
import com.callaren.sdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PayOrder;
import standin.RecordedRequest;
import standin.StandInServer;

/** J24–J28: the page's pay call, the web and YSDK pay dialogs and the check of stored orders, after a login. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Toast text the SDK shows when a pay ends without success, both when the pay dialog is closed
     * before an order and when the product lookup fails; tests wait on it with
     * ShadowToast.showedToast.
     */
    private static final String CANCELLED = "支付失败，请稍后重试";

    /**
     * Recording server from GameStart.server(); the tests read its requests, orders and sessions
     * and flip its switches (gameServerDown, tencentPayStatus) between steps.
     */
    private StandInServer server;
    private MainActivity game;
    private GameSysWebView page;

    @Before
    public void setUp() {
        // Fetched before the game starts so that the init and login requests of this test are
        // recorded on it.
        server = server();
        grantPermissions();
        game = GameStart.startInitialised();
        page = GameStart.webView(game);
        // setUp registers only the user and password that the login below types in.
        server.addAccount("payer01", "secret12", "13800000002");
        openLogin(page);
        // Switches the login dialog to account login, whose user and password fields each wrap an
        // inner EditText with the id r2_et.
        click("account_login_tv");
        ((EditText) view("r2_login_user_et").findViewById(id("r2_et"))).setText("payer01");
        ((EditText) view("r2_login_pwd_et").findViewById(id("r2_et"))).setText("secret12");
        click("r2_login_button");
        // Returns once the page has entered the game, so every test starts with a game session
        // that game/order can carry as its token.
        waitForEnterGame(page);
    }

    /**
     * SDK views carry no R fields here, so their ids are looked up by name at run time.
     */
    private static int id(String name) {
        return ResourceUtil.getIdIdentifier(app(), name);
    }

    /** The view of that name on the topmost showing dialog that has one. */
    private static View view(String name) {
        // Scans from the newest shown dialog back; a dismissed dialog that still has the view is
        // skipped, so a closed earlier pay dialog cannot answer for the current one.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id(name));
            if (v != null && dialogs.get(i).isShowing()) {
                return v;
            }
        }
        // Thrown as an AssertionError so that a missing view fails the test rather than erroring
        // it.
        throw new AssertionError("no dialog shows " + name);
    }

    private static void click(String name) {
        view(name).performClick();
        // Drains the main looper so that work the click handler posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog of the class that was shown, or null. */
    private static <T extends Dialog> T shown(Class<T> type) {
        // Dismissed dialogs are included, so callers check isShowing themselves; null only when no
        // dialog of the class was ever shown.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The page's pay call for one product, as the game sends it. */
    private void pay(String productId, int money) {
        // The body is built by concatenation, with money as a number and productId quoted; money
        // is in hundredths of the shown price, so pay("101", 600) later shows price 6 and a
        // product id of csjs1_101.
        bridge(page).pay("payCb", "{\"money\":" + money + ",\"type\":1,\"productId\":\"" + productId
                + "\",\"productName\":\"钻石\",\"server_id\":3,\"server_name\":\"三服\",\"role_name\":\"勇者\","
                + "\"role_level\":12,\"role_id\":\"r77\"}");
    }

    /** Waits until a new dialog of the class shows and its web view has loaded a page; returns that view. */
    private static <T extends Dialog> WebView payPage(final Class<T> type) {
        // The dialog already last shown is remembered, so that one left from an earlier pay in the
        // same test never ends the wait.
        final Dialog before = shown(type);
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = shown(type);
                // A loaded URL is required as well, so the returned view already has the pay page.
                return d != null && d != before && d.isShowing()
                        && shadowOf((WebView) d.findViewById(id("mr_webview"))).getLastLoadedUrl() != null;
            }
        });
        return (WebView) shown(type).findViewById(id("mr_webview"));
    }

    /** Lets the game server's answer reach the main thread. */
    private static void settle() {
        try {
            // A fixed pause then a drained main looper; an answer slower than 500 ms would arrive
            // after the caller's checks for absent requests and dialogs.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void navigate(WebView web, String url) {
        // Calls the client directly, as the WebView would for a page navigation; the return value
        // is not used and nothing loads unless the client loads it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> storedOrders() {
        List<String> cnos = new ArrayList<String>();
        // Each row becomes uid/cno in the order the handler returns them, matching the string
        // built in the channel test.
        for (MrPayOrderDBHandler.PayOrderEntity row : new MrPayOrderDBHandler(app()).getAllPayOrder()) {
            cnos.add(row.getUid() + "/" + row.getCno());
        }
        return cnos;
    }

    /** Chooses a channel on the pay page; returns the billing server's order. */
    private PayOrder placeOrder(WebView web, String channel) {
        // The channel travels as the URL's scheme-specific part, e.g. mrgamepay:alipay.
        navigate(web, "mrgamepay:" + channel);
        return payData(web);
    }

    /** Waits until the pay view loads the order's pay data; returns the billing server's order. */
    private PayOrder payData(final WebView web) {
        waitUntil("pay data page", new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains("PayApi.payData");
            }
        });
        // Takes the billing server's newest order, which holds only while one order is placed at a
        // time.
        return server.orders().get(server.orders().size() - 1);
    }

    @Test
    public void pagePayOrdersAtTheGameServerAndOpensTheWebPayWithTheProduct() throws Exception {
        // Product 777 gets as far as the game server's order but no product lookup and no pay
        // dialog follow, which the settled checks below confirm.
        pay("777", 600);
        waitUntil("game server order", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastRequest("game/order") != null;
            }
        });
        // The absence checks need the game server's answer to have been handled first.
        settle();
        assertNull(server.lastRequest("productList"));
        assertNull(shown(MrPayWebViewDialog.class));

        // With the game server down, the pay stops at the game order with the get_cpid_error
        // toast.
        server.gameServerDown = true;
        pay("101", 600);
        waitUntil("game server error toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(game.getString(R.string.get_cpid_error)));
        assertNull(server.lastRequest("productList"));

        server.gameServerDown = false;
        // Cleared so that the wait below sees only the toast of this next pay.
        ShadowToast.reset();
        // The same pay with an empty role_id, which ends in a toast naming "bad order" and no
        // product lookup.
        bridge(page).pay("payCb", "{\"money\":600,\"type\":1,\"productId\":\"101\",\"productName\":\"钻石\","
                + "\"server_id\":3,\"server_name\":\"三服\",\"role_name\":\"勇者\",\"role_level\":12,\"role_id\":\"\"}");
        waitUntil("order refused toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bad order"));
        assertNull("no pay without the server's order", server.lastRequest("productList"));

        pay("101", 600);
        WebView web = payPage(MrPayWebViewDialog.class);
        RecordedRequest order = server.lastRequest("game/order");
        assertEquals("101", order.params.get("productId"));
        assertEquals("600", order.params.get("money"));
        // The order carries the token of the first game session, the login made in setUp.
        assertEquals(server.gameSessions().get(0).token, order.params.get("token"));
        // The billing lookup prefixes the game's product id with csjs1_, so 101 becomes csjs1_101.
        assertEquals("csjs1_101", server.lastRequest("productList").params.get("productids"));
        Uri w1 = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("phalapi.sdkvendor.example", w1.getHost());
        assertEquals(server.products().get("csjs1_101").name, w1.getQueryParameter("productName"));
        // Money 600 reaches the pay page as price 6.
        assertEquals("6", w1.getQueryParameter("price"));
        HttpURLConnection w1Page = (HttpURLConnection) new URL(w1.toString()).openConnection();
        assertEquals("the pay page accepts the sign", 200, w1Page.getResponseCode());
    }

    @Test
    public void productTheBillingServerDoesNotKnowClosesThePayWithItsError() throws Exception {
        // Gloable.orders maps the game's product 101 to a billing id the server does not list, so
        // the lookup fails with r2_err_query_item and the pay is closed with the CANCELLED toast.
        Gloable.orders.put("101", "csjs1_withdrawn");
        pay("101", 600);
        waitUntil("pay closed", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(CANCELLED);
            }
        });
        assertEquals("csjs1_withdrawn", server.lastRequest("productList").params.get("productids"));
        assertTrue(ShadowToast.showedToast(ResourceUtil.findStringByName(app(), "r2_err_query_item")));
        assertFalse(shown(MrPayWebViewDialog.class).isShowing());
    }

    @Test
    public void channelOnThePayPagePlacesTheOrderAndThePageEndsThePay() {
        pay("101", 600);
        payPage(MrPayWebViewDialog.class);
        // Closing before a channel is chosen cancels the pay without any sdkOrder request.
        click("mr_close");
        assertFalse(shown(MrPayWebViewDialog.class).isShowing());
        assertTrue("closed before an order: cancelled", ShadowToast.showedToast(CANCELLED));
        assertNull(server.lastRequest("sdkOrder"));
        ShadowToast.reset();

        pay("1103", 1200);
        WebView web = payPage(MrPayWebViewDialog.class);
        PayOrder order = placeOrder(web, "alipay");
        assertEquals("alipay", server.lastRequest("sdkOrder").params.get("paytype"));
        assertEquals("csjs1_1103", order.productid);
        // The second game order of this test, index 1, because the first pay of 101 made order 0.
        assertEquals(String.valueOf(server.gameOrders().get(1).orderId), order.gamecno);
        assertEquals("https://phalapi.sdkvendor.example/?s=PayApi.payData&cno=" + order.cno,
                shadowOf(web).getLastLoadedUrl());
        // Placing the order stores it at once, before any pay result, as the only stored row.
        assertEquals("[" + order.uid + "/" + order.cno + "]", storedOrders().toString());

        // The success URL closes the dialog and shows no toast at all.
        navigate(web, "mrgamepayover:success");
        assertFalse(shown(MrPayWebViewDialog.class).isShowing());
        assertNull("success: no failure shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tencentPlatformAsksThePayStatusAndStatusOneOpensTheYsdkPay() {
        // With the _tencent platform value, the pay first asks third/pay/payStatus for the billing
        // product; the status left as it is still opens the web pay dialog, and status 1 opens
        // MrYsdkPayDialog.
        GameStart.meta("Mr_PLATFORM", "_tencent");
        pay("101", 600);
        payPage(MrPayWebViewDialog.class);
        assertEquals("csjs1_101", server.lastRequest("third/pay/payStatus").params.get("productid"));
        click("mr_close");

        server.tencentPayStatus = 1;
        pay("101", 600);
        waitUntil("YSDK pay dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = shown(MrYsdkPayDialog.class);
                // The price text is filled only after the dialog is up, so the wait requires it as
                // well.
                return d != null && d.isShowing()
                        && ((TextView) d.findViewById(id("mr_ysdk_pay_rmb_price"))).length() > 0;
            }
        });
        assertEquals(server.products().get("csjs1_101").name,
                ((TextView) view("mr_ysdk_pay_game_product")).getText().toString());
        // Money 600 is shown as ￥6.
        assertEquals("￥6", ((TextView) view("mr_ysdk_pay_rmb_price")).getText().toString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installs a package of that name before the weichat option is clicked; the order placed
        // after it uses channel swxpay.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        WebView web = (WebView) view("mr_webview");
        click("mr_ysdk_pay_part_layout_weichat");
        assertEquals("正在进入微信支付", ((TextView) view("mr_ysdk_pay_loading_info")).getText().toString());
        PayOrder order = payData(web);
        assertEquals("swxpay", order.channel);

        navigate(web, "weixin://wap/pay?prepayid=" + order.cno);
        Intent wallet = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=" + order.cno), wallet.getData());
        shadowOf(game).receiveResult(wallet, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(MrYsdkPayDialog.class).isShowing());
        assertNull(DataCacheHandler.getMrPayBack());
    }

    @Test
    public void sdkPayFailsAnOrderWithoutNotifyUrlAndAnswersAPaidYsdkPayOnTheMainThread() {
        // A list safe for a callback on another thread, since the wait below polls it from the
        // test thread.
        final List<String> answers = new CopyOnWriteArrayList<String>();
        MrCallback<Void> caller = new MrCallback<Void>() {
            public void onSuccess(Void data) {
                answers.add("paid on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onFail(MrError error) {
                answers.add("failed " + error.getCode());
            }
        };
        // The same entity serves both halves: CommonMrSdk.pay opens no pay dialog for it, while a
        // YSDK dialog built on it directly still reaches onSuccess.
        MrPayEntity order = new MrPayEntity("csjs1_101", "u1", "r77", "勇者", "12", "", "3", "", "1");
        CommonMrSdk.getInstance().pay(game, order, caller);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no notify url: no pay", shown(MrPayWebViewDialog.class));

        answers.clear();
        new MrYsdkPayDialog(game, order, caller).show();
        shadowOf(Looper.getMainLooper()).idle();
        navigate((WebView) view("mr_webview"), "mrgamepayover:success");
        // Runs posted work up to a second ahead, so a delayed answer to the success URL runs
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("pay answered", new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // The callback ran exactly once, with onSuccess on the main looper.
        assertEquals("[paid on main true]", answers.toString());
    }

    @Test
    public void orderPaidOnceItsChannelIsPickedReachesTheAdPayEventWhenThePayEnds() {
        // Ad events are gathered in a static list, so it is emptied before this test counts them.
        AppLog.EVENTS.clear();
        pay("101", 600);
        WebView web = payPage(MrPayWebViewDialog.class);
        PayOrder paid = placeOrder(web, "alipay");
        // The billing server marks the order paid before the page ends the pay, so the check after
        // success finds it paid, removes it and records a purchase event.
        server.markPaid(paid.cno);
        navigate(web, "mrgamepayover:success");
        waitUntil("paid order removed", new Callable<Boolean>() {
            public Boolean call() {
                return storedOrders().isEmpty() && !AppLog.EVENTS.isEmpty();
            }
        });
        String event = AppLog.EVENTS.get(0);
        // The event's amount 6 comes from money 600.
        assertTrue(event, event.startsWith("purchase ") && event.contains("\"currency_amount\":6"));

        pay("1102", 300);
        final PayOrder unpaid = placeOrder(payPage(MrPayWebViewDialog.class), "alipay");
        // Closing after an order was placed leaves it stored and asks extend/orderState for its
        // cno; answerCode -1 is the answer while it is unpaid.
        click("mr_close");
        waitUntil("order asked while unpaid", new Callable<Boolean>() {
            public Boolean call() {
                RecordedRequest asked = server.lastRequest("extend/orderState");
                return asked != null && unpaid.cno.equals(asked.params.get("cno")) && asked.answerCode == -1;
            }
        });
        assertEquals("unpaid: the order stays", 1, storedOrders().size());
        // Once the server marks it failed, a later state check removes the stored order without a
        // purchase event, so the count stays at 1.
        server.markFailed(unpaid.cno);
        waitUntil("settled order removed", new Callable<Boolean>() {
            public Boolean call() {
                return storedOrders().isEmpty();
            }
        });
        assertEquals("an order not paid sends nothing", 1, AppLog.EVENTS.size());
    }
}
