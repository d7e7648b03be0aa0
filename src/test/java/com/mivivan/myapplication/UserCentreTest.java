/*
 * Drives the game activity through a login from its page and role reports sent over its JS bridge,
 * then checks the floating ball, its panel and the user-centre dialog against a recording server.
 * Each test changes server flags first, because init reads them during login. It then calls
 * loginPlayer or startAndLogin, which set the game and bridge fields. Only after that can
 * reportRole and window() be used. Waits poll through GameStart.waitUntil. The helpers idle the
 * main looper after each touch or click so that posted UI work has run before anything is
 * asserted.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.present.loading.MrQueryUserDetailInfoPresent;
import com.callaren.sdk.present.message.MrMessagePresent;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.view.MrBaseView;
import com.callaren.sdk.view.floatingwindow.FloatingWindowBigView;
import com.callaren.sdk.view.floatingwindow.FloatingWindowSmallView;
import com.callaren.sdk.view.floatingwindow.UserCenterMineLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Account;
import standin.Message;
import standin.RecordedRequest;
import standin.StandInServer;

/** J30–J41: role report, floating ball and panel, and the user centre, after a login from the game page. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Bound to player01 by loginPlayer. The mine page shows it as the user name, and the
     * modify-password page masks it to its first two and last two digits, as in "13*******00".
     */
    private static final String PHONE = "13800138000";

    /**
     * Flags such as isFloatOpen, isGiftOpen and isCenterOpen are set on this before login, so that
     * the init answer carries them.
     */
    private StandInServer server;
    /**
     * Set by startAndLogin and again by the later-activity test; window() reads this activity's
     * window manager, so it can only be called after a login.
     */
    private MainActivity game;
    /**
     * Bridge of the game page's web view; reportRole sends role events through it, so it must be
     * set before any report.
     */
    private JSBridge bridge;

    /**
     * Runs before each test, ahead of any activity start, so every test begins with the server and
     * its permissions in place.
     */
    @Before
    public void setUp() {
        server = server();
        grantPermissions();
    }

    @Test
    public void roleReportsReachTheServerAndTheRoleTableAndShowTheBall() {
        Account account = loginPlayer();
        assertNull(window(FloatingWindowSmallView.class));

        // evenType 6 sends a "create" report. The values checked below come from reportRole's
        // fixed JSON: server_id 3 becomes serverid "3", role_level 12 becomes "12", and role_vip 2
        // becomes vip_level "2".
        reportRole(6);
        waitForRequests("role", 1);
        RecordedRequest create = server.lastRequest("role");
        assertEquals("create", create.param("type"));
        assertEquals("r1001", create.param("roleid"));
        assertEquals("剑客", create.param("role_name"));
        assertEquals("12", create.param("role_level"));
        assertEquals("3", create.param("serverid"));
        assertEquals("2", create.param("vip_level"));
        assertNotNull("the ball shows", window(FloatingWindowSmallView.class));
        // The report is also written to the local role table under the account's uid, so one
        // report gives exactly one row.
        List<MrRoleEntity> rows = new MrUserInfoDbHelper(app()).getUserRoleEntities(account.uid);
        assertEquals(1, rows.size());
        assertEquals("剑客", rows.get(0).getRoleName());
        assertEquals("3", rows.get(0).getServerId());

        // evenType 5 sends nothing and 7 sends a "login" report, so the count must stop at two;
        // idling afterwards lets any late request arrive before the size is checked.
        reportRole(5);
        reportRole(7);
        waitForRequests("role", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an unknown evenType sends nothing", 2, server.requests("role").size());
        assertEquals("login", server.lastRequest("role").param("type"));
        // Both reports name role r1001, so the server keeps one role whose login counter is 1.
        assertEquals(1, server.roles().size());
        assertEquals(1, server.roles().get(0).loginReports);
    }

    @Test
    public void initWithTheFloatClosedShowsNoBall() {
        // With the float closed in the init answer, a role report still reaches the server but no
        // small window is added.
        server.isFloatOpen = 0;
        loginPlayer();
        reportRole(6);
        waitForRequests("role", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(FloatingWindowSmallView.class));
    }

    @Test
    public void tapOnTheBallOpensThePanelWhoseButtonsFollowInit() {
        // With gifts closed, the panel's VIP button is hidden while the other buttons stay
        // visible.
        server.isGiftOpen = 0;
        Account account = loginPlayer();
        // An unread message posted before the report is what lights the red dot on the ball and
        // later on the panel.
        server.postMessage(account.uid, Message.TYPE_TEXT, "公告", "维护通知", "<p>维护</p>");
        reportRole(6);
        final FloatingWindowSmallView ball = waitForBall();
        waitUntil("red dot on the ball", new Callable<Boolean>() {
            public Boolean call() {
                return ball.findViewById(id("floating_small_new_msg_iv_right")).getVisibility() == View.VISIBLE;
            }
        });

        // A tap swaps the small window for the big one; the back icon below reverses the swap.
        tap(ball);
        FloatingWindowBigView panel = window(FloatingWindowBigView.class);
        assertNotNull(panel);
        assertNull("the ball gives way to the panel", window(FloatingWindowSmallView.class));
        assertEquals(View.VISIBLE, visibility(panel, "floating_big_user_center"));
        assertEquals(View.GONE, visibility(panel, "floating_big_vip_open"));
        assertEquals(View.VISIBLE, visibility(panel, "floating_big_customer_service"));
        assertEquals(View.VISIBLE, visibility(panel, "floating_big_new_msg_iv"));

        panel.findViewById(id("floating_big_icon_back")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(FloatingWindowBigView.class));
        assertNotNull(window(FloatingWindowSmallView.class));
    }

    @Test
    public void aDragEitherWayMovesTheBallToTheNearerEdgeAndOpensNoPanel() {
        loginPlayer();
        reportRole(6);
        FloatingWindowSmallView ball = waitForBall();
        // Dragging 300 px right ends attached to the right edge, which is direction 1; the drag
        // back left gives 0 with x at or past the safe area's left.
        drag(ball, 300);
        assertEquals(1, DataCacheHandler.getAttachedDirection());

        drag(ball, -300);
        assertNull("a drag to the left opens no panel", window(FloatingWindowBigView.class));
        assertEquals(0, DataCacheHandler.getAttachedDirection());
        assertTrue("snapped to the left edge", ball.getParams().x <= ball.getWindowSafeArea().left);

        tap(ball);
        assertNotNull("a tap still opens it", window(FloatingWindowBigView.class));
    }

    @Test
    public void vipButtonOpensTheServersQqVipPage() {
        // With the centre closed, the user-centre button is gone, but the VIP button still works.
        server.isCenterOpen = 0;
        Account account = loginPlayer();
        reportRole(6);
        tap(waitForBall());
        FloatingWindowBigView panel = window(FloatingWindowBigView.class);
        assertEquals(View.GONE, visibility(panel, "floating_big_user_center"));

        panel.findViewById(id("floating_big_vip_open")).performClick();
        waitUntil("browser opened", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        // The page address is built from the uid and the role reported by reportRole (roleid
        // r1001, serverid 3).
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api.vendor.example/gift/qqvip.html?uid=" + account.uid + "&roleid=r1001&serverid=3",
                browser.getDataString());
        // The QQVip request sends the user id and the role name, and the cache then records that
        // the VIP page was opened.
        RecordedRequest vip = server.lastRequest("QQVip");
        assertEquals(account.uid, vip.param("userid"));
        assertEquals("剑客", vip.param("rolename"));
        assertTrue(DataCacheHandler.isOpenQQVip());
    }

    @Test
    public void minePageShowsTheServersUserDetail() {
        Account account = loginPlayer();
        server.postMessage(account.uid, Message.TYPE_TEXT, "公告", "维护通知", "<p>维护</p>");
        final Dialog centre = openUserCentre();

        // Both conditions are waited for together, because the user detail and the message flag
        // come from separate requests.
        waitUntil("user detail", new Callable<Boolean>() {
            public Boolean call() {
                return PHONE.equals(text(centre, "user_center_username"))
                        && centre.findViewById(id("news_red_dot")).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(account.uid, text(centre, "user_center_userId"));
        assertEquals("版本号  v2.0.1", text(centre, "user_center_versionCode"));
        assertEquals("player01", server.lastRequest("user/detailinfo").param("username"));
    }

    @Test
    public void modifyPasswordWithTheSentCodeThenLogInWithIt() {
        final Account account = loginPlayer();
        final Dialog centre = openUserCentre();
        waitForText(centre, "user_center_username", PHONE);
        click(centre, "user_center_modify_password_item");
        // Shows the bound phone, masked, on the read-only phone field of the reset page.
        assertEquals("13*******00", text(centre.findViewById(id("r2_pwd_phone_et")), "r2_tv"));

        // Without a code the reset is refused locally: the code field shows its empty warning and
        // no findpsw request is sent.
        type(centre, "r2_pwd_resetpwd_et", "newpass02");
        click(centre, "r2_pwd_reset_btn");
        assertEquals(string("r2_err_code_empty"), warning(centre, "r2_pwd_code_et"));
        assertTrue(server.requests("user/findpsw").isEmpty());

        requestCode(centre, "r2_pwd_code_et");
        // The code typed is the one the server issued for PHONE, so a wrong code is never what is
        // being tested here.
        type(centre, "r2_pwd_code_et", server.smsCode(PHONE, "3"));
        type(centre, "r2_pwd_resetpwd_et", "newpass02");
        click(centre, "r2_pwd_reset_btn");
        waitForToast("密码修改成功");
        // With a null text this only waits for the mine page's user-name view to exist again,
        // which is the sign that the dialog went back.
        waitForText(centre, "user_center_username", null);
        assertEquals("newpass02", account.password);

        // Logout asks for confirmation; the positive button leads to a new login dialog, where the
        // new password must pass.
        click(centre, "user_center_logout_item");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        accountLogin(ShadowDialog.getLatestDialog(), "player01", "newpass02");
        // The second game/login proves the relogin completed, and answerCode 0 on user/login shows
        // the new password was accepted.
        waitForRequests("game/login", 2);
        assertEquals(0, server.lastRequest("user/login").answerCode);
    }

    @Test
    public void guestSeesGuestAndBindsAPhoneToItsAccount() {
        // Null credentials take the guest button. No account is added first, so the server's only
        // account is the guest's.
        startAndLogin(null, null);
        final Account guest = server.accounts().get(0);
        final Dialog centre = openUserCentre();
        assertEquals("游客", text(centre, "user_center_username"));
        assertEquals(guest.uid, text(centre, "user_center_userId"));
        // No detail query is made for a guest; the centre fills in the guest label and the uid
        // locally.
        assertNull(server.lastRequest("user/detailinfo"));

        click(centre, "user_center_account_safe_item");
        final String phone = "13900139012";
        type(centre, "r2_bind_phone_et", phone);
        requestCode(centre, "r2_bind_code_et");
        type(centre, "r2_bind_code_et", server.smsCode(phone, "2"));
        click(centre, "bind_confirm_btn");
        // The bound page masks the new number to "13*******12". The phone is saved in preferences
        // and on the guest's server account, while its password stays as the server set it.
        waitForText(centre, "mr_binded_phone_num_tv", "13*******12");
        assertEquals(phone, SharedPreferenceUtil.getPhone(app()));
        assertEquals(string("r2_bind_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, guest.phone);
        assertEquals("123456", guest.password);
    }

    @Test
    public void phoneBoundThroughTheExtendApi() {
        // The empty third argument leaves this account with no bound phone.
        final Account account = server.addAccount("player02", "secret02", "");
        startAndLogin("player02", "secret02");
        final Dialog centre = openUserCentre();
        // The mine layout is read from the dialog's private field so that doGetBindPhone can be
        // called directly.
        UserCenterMineLayout mine = ReflectionHelpers.getField(centre, "userCenterMineLayout");

        // Asks extend/getBindPhone; with no phone bound, the bind form with its phone field
        // appears.
        mine.doGetBindPhone();
        waitForText(centre, "r2_bind_phone_et", null);
        assertEquals(account.uid, server.lastRequest("extend/getBindPhone").param("uid"));
        // A seven-digit number fails the local format check, so no code request reaches the
        // server.
        type(centre, "r2_bind_phone_et", "1370013");
        centre.findViewById(id("r2_bind_code_et")).findViewById(id("r2_et_code_btn")).performClick();
        assertEquals(string("r2_err_phone_format"), warning(centre, "r2_bind_phone_et"));
        assertNull(server.lastRequest("extend/bindPhoneCode"));

        final String phone = "13700137034";
        type(centre, "r2_bind_phone_et", phone);
        requestCode(centre, "r2_bind_code_et");
        assertEquals(account.uid, server.lastRequest("extend/bindPhoneCode").param("uid"));
        type(centre, "r2_bind_code_et", server.smsCode(phone, "2"));
        click(centre, "bind_confirm_btn");
        waitForText(centre, "mr_binded_phone_num_tv", "13*******34");
        assertEquals(phone, account.phone);

        // After going back, a second query finds the bound number and shows the bound page instead
        // of the form; hence two getBindPhone requests.
        click(centre, "user_center_bind_phone_success_back");
        mine.doGetBindPhone();
        waitForText(centre, "mr_binded_phone_num_tv", null);
        assertEquals(2, server.requests("extend/getBindPhone").size());
    }

    @Test
    public void realNameFormRefusesBadIdsAndShowsTheMaskedIdOnSuccess() {
        Account account = loginPlayer();
        final Dialog centre = openUserCentre();
        click(centre, "user_center_real_name_item");
        // Opening the item first asks the realname_state endpoint; the form appears when the
        // account is not yet verified.
        waitForText(centre, "identity_card_num_et", null);
        assertEquals(account.uid, server.lastRequest("extend/realname_state").param("uid"));

        type(centre, "real_name_et", "张三");
        // Five digits fail the local length check, so no realname request is sent.
        type(centre, "identity_card_num_et", "12345");
        click(centre, "ok_btn");
        assertEquals(string("mr_input_identity_card_error"), warning(centre, "identity_card_num_et"));
        assertNull(server.lastRequest("extend/realname"));

        // Eighteen characters pass the local check, but the server refuses this number, and its
        // answer shows as a toast.
        type(centre, "identity_card_num_et", "110105194912310021");
        click(centre, "ok_btn");
        waitForToast("身份证号码不正确");

        // Accepted: the success page keeps only the first and last characters of the id and shows
        // the name unchanged.
        type(centre, "identity_card_num_et", "11010519491231002X");
        click(centre, "ok_btn");
        waitForText(centre, "mr_identity_card_num_tv", "1****************X");
        assertEquals("张三", text(centre, "mr_real_name_tv"));
        assertEquals("张三", server.lastRequest("extend/realname").param("fullname"));

        // Reopening asks the state again, and this time it leads straight to the success page.
        click(centre, "user_center_realname_success_back");
        click(centre, "user_center_real_name_item");
        waitUntil("verified state shows the success page", new Callable<Boolean>() {
            public Boolean call() {
                return server.requests("extend/realname_state").size() == 2 && centre.findViewById(id("mr_real_name_tv")) != null;
            }
        });
    }

    @Test
    public void wechatQrIsShownThenServedFromTheTableWithinADay() {
        Account account = loginPlayer();
        Dialog centre = openWechat(openUserCentre());
        // The QR request uses the uid as its scene.
        assertEquals(account.uid, server.lastRequest("wxCode").param("scene"));

        centre.onBackPressed();
        // The second open within a day is served from the local bitmap table, so the request count
        // stays at one.
        openWechat(openUserCentre()).onBackPressed();
        assertEquals("served from the table", 1, server.requests("wxCode").size());

        // The cached row's time is moved back 25 hours. The update must hit exactly one row for
        // this uid; past a day the table entry is refused and the code is asked for again.
        ContentValues old = new ContentValues();
        old.put("time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        SQLiteDatabase db = app().openOrCreateDatabase("R2BASE.db", Context.MODE_PRIVATE, null);
        assertEquals(1, db.update("R2_WX_BITMAP_TABLE", old, "uid=?", new String[] {account.uid}));
        db.close();
        openWechat(openUserCentre());
        assertEquals("older than a day: asked again", 2, server.requests("wxCode").size());
    }

    @Test
    public void messageListWithAGiftRowAndItsDetailWhoseCodeIsCopied() {
        Account account = loginPlayer();
        // HTML with a style and a percent sign, used later to check that the detail page loads the
        // body without changing it.
        final String notice = "<p style=\"color:#c00\">维护，补偿100%</p>";
        server.postMessage(account.uid, Message.TYPE_TEXT, "公告", "维护通知", notice);
        Message gift = server.postGiftMessage(account.uid, "新手礼包", "在游戏内兑换", "2024-01-01", "2024-12-31",
                "GIFT-8888");
        final Dialog centre = openUserCentre();
        click(centre, "user_center_news_item");
        final ListView list = (ListView) centre.findViewById(id("user_center_news_list_view"));
        // Three rows: the gift first, then the text message, then a footer row that is a bare
        // TextView.
        waitUntil("list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        ListAdapter rows = list.getAdapter();
        View giftRow = rows.getView(0, null, list);
        assertEquals("新手礼包", text(giftRow, "message_list_item_title"));
        assertEquals(View.VISIBLE, giftRow.findViewById(id("message_item_gift_icon")).getVisibility());
        assertEquals(View.GONE, rows.getView(1, null, list).findViewById(id("message_item_gift_icon")).getVisibility());
        assertEquals("-没有更多内容-", ((TextView) rows.getView(2, null, list)).getText().toString());

        // Clicking the gift row requests its detail with type "1" and shows the code, content,
        // exchange way and a period joined as start, separator, end.
        list.performItemClick(giftRow, 0, 0);
        waitForText(centre, "activation_code_tv", "GIFT-8888");
        assertEquals(String.valueOf(gift.id), server.lastRequest("message/detail").param("messageId"));
        assertEquals("1", server.lastRequest("message/detail").param("type"));
        assertEquals("新手礼包", text(centre, "gift_content_tv"));
        assertEquals("在游戏内兑换", text(centre, "exchange_way_tv"));
        assertEquals("2024-01-01 至 2024-12-31", text(centre, "exchange_deadline_tv"));

        // Copying puts the code on the clipboard as the first clip item and shows a toast.
        click(centre, "copy_activation_code_btn");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Going back reloads the list, which is the second getList. The gift, now read, is drawn
        // with a gray title.
        click(centre, "user_center_message_detail_back");
        waitForRequests("message/getList", 2);
        waitUntil("gift read", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3 && ((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(id("message_list_item_title"))).getCurrentTextColor() == Color.GRAY;
            }
        });

        // The text message's detail loads its HTML body into the web view exactly as posted.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        final WebView page = (WebView) centre.findViewById(id("mr_system_message_detail_webview"));
        waitUntil("the HTML loaded as it is", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null
                        && notice.equals(shadowOf(page).getLastLoadDataWithBaseURL().data);
            }
        });
    }

    @Test
    public void twoMessageRequestsAtOnceAreEachReportedUnderTheirOwnId() {
        Account account = loginPlayer();
        final List<String> results = new ArrayList<String>();
        // Two calls on one present are in flight at once; each answer must come back under its own
        // request code with its own response class.
        MrMessagePresent present = new MrMessagePresent(app());
        present.attachView(recorder(results));
        present.getMessageHasNew(account.uid);
        present.getMessageList(account.uid);
        waitUntil("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertTrue(results.toString(), results.contains("6000 ResponseMessageHasNewData"));
        assertTrue(results.toString(), results.contains("6001 ResponseMessageListData"));
    }

    @Test
    public void bothUserQueriesAtOnceAreEachReportedUnderTheirOwnId() {
        Account account = loginPlayer();
        final List<String> results = new ArrayList<String>();
        // Same check for the user-detail present: 100 for the detail query and 101 for the WeChat
        // code.
        MrQueryUserDetailInfoPresent present = new MrQueryUserDetailInfoPresent(app());
        present.attachView(recorder(results));
        present.queryUserDetailInfo(account.username);
        present.queryUserWXCode(account.uid);
        waitUntil("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertTrue(results.toString(), results.contains("100 ResponseQueryUserInfoData"));
        assertTrue(results.toString(), results.contains("101 ResponeWxCodeData"));
    }

    /** A view that notes each answer as "id type" (or "id error"). */
    private static MrBaseView recorder(final List<String> results) {
        // Loading callbacks are ignored, so the list grows only by answers and its size counts
        // them.
        return new MrBaseView() {
            public void showLoading() {
            }

            public void dismissLoading() {
            }

            public void onPresentSuccess(int requestCode, ResponseData data) {
                results.add(requestCode + " " + data.getClass().getSimpleName());
            }

            public void onPresentError(int requestCode, MrError error) {
                results.add(requestCode + " " + error);
            }
        };
    }

    @Test
    public void aBoundNumberShorterThanElevenDigitsShowsOnTheModifyPasswordPage() {
        // An eight-digit bound number is shown as it is on the modify-password page, with no mask.
        server.addAccount("player03", "secret03", "85291234");
        startAndLogin("player03", "secret03");
        Dialog centre = openUserCentre();
        waitForText(centre, "user_center_username", "85291234");
        click(centre, "user_center_modify_password_item");
        assertEquals("85291234", text(centre.findViewById(id("r2_pwd_phone_et")), "r2_tv"));
    }

    @Test
    public void aLaterGameActivityShowsTheBallInItsOwnWindow() {
        loginPlayer();
        reportRole(6);
        tap(waitForBall());
        assertNotNull(window(FloatingWindowBigView.class));

        // A new game activity replaces the field, so window() now searches the new activity's
        // window manager. The ball reported there must use that activity's decor-view token.
        game = GameStart.startInitialised();
        bridge = GameStart.bridge(GameStart.webView(game));
        reportRole(7);
        FloatingWindowSmallView ball = waitForBall();
        assertNotNull(game.getWindow().getDecorView().getWindowToken());
        assertEquals(game.getWindow().getDecorView().getWindowToken(), ball.getParams().token);
    }

    @Test
    public void eachWidgetAttrKeyIndexesItsOwnAttrInTheWidgetsAttrArray() {
        // For each key, getCustomAttrsId gives an index into the array from
        // getCustomEditAttrIdentifers; that entry must equal the attr resolved by name as
        // "package:key".
        int[] attrs = ResourceUtil.getCustomEditAttrIdentifers(app());
        for (String key : new String[] {"image", "inputType", "hint", "warning", "titlecontent", "buttonvisibility",
                "hideviewvisibility", "imagevisibility", "backvisibility", "closevisibility", "pay_icon", "pay_icon_desc",
                "title_logo_layout"}) {
            assertEquals(key, ResourceUtil.getAttrIdentifer(app(), app().getPackageName() + ":" + key),
                    attrs[ResourceUtil.getCustomAttrsId(key)]);
        }
    }

    // ------------------------------------------------------------------ the player's steps

    private Account loginPlayer() {
        // Registers player01 with a password and PHONE, then logs in with those credentials.
        Account account = server.addAccount("player01", "secret01", PHONE);
        startAndLogin("player01", "secret01");
        return account;
    }

    /** Starts the game and logs in from the page: an account (name, password) or a guest (null). */
    private void startAndLogin(String name, String password) {
        game = GameStart.startInitialised();
        GameSysWebView web = GameStart.webView(game);
        bridge = GameStart.bridge(web);
        GameStart.openLogin(web);
        // The page's login call shows the login dialog, which is the latest dialog at this point.
        Dialog login = ShadowDialog.getLatestDialog();
        if (name == null) {
            click(login, "guest_or_one_key_login_btn");
        } else {
            accountLogin(login, name, password);
        }
        // The login request arriving is not enough; the wrapper's game user id is set only once
        // the answer has been handled.
        waitForRequests("game/login", 1);
        waitUntil("logged in", new Callable<Boolean>() {
            public Boolean call() {
                return SdkWrap.getInstance().mGameUserId != null;
            }
        });
    }

    private void accountLogin(Dialog login, String name, String password) {
        click(login, "account_login_tv");
        type(login, "r2_login_user_et", name);
        type(login, "r2_login_pwd_et", password);
        click(login, "r2_login_button");
    }

    private void reportRole(int evenType) {
        // Role fields are fixed, and only evenType varies; idling runs the main-thread work the
        // event posts, such as adding the ball.
        bridge.analysisLogEvent("cb", "{\"evenType\":" + evenType + ",\"server_id\":3,\"role_level\":12,"
                + "\"role_vip\":2,\"role_id\":\"r1001\",\"role_name\":\"剑客\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FloatingWindowSmallView waitForBall() {
        // The ball appears after the report's answer, so it is polled rather than read at once.
        waitUntil("ball", new Callable<Boolean>() {
            public Boolean call() {
                return window(FloatingWindowSmallView.class) != null;
            }
        });
        return window(FloatingWindowSmallView.class);
    }

    /** Reports the role, taps the ball and the panel's user-centre button. */
    private Dialog openUserCentre() {
        // Reports role 6 only when no role is cached, so repeated opens in one test send no extra
        // create reports.
        if (DataCacheHandler.getLoginRoleInfo() == null) {
            reportRole(6);
        }
        tap(waitForBall());
        // The panel's user-centre button opens the centre as a dialog, which is the latest one
        // after idling.
        window(FloatingWindowBigView.class).findViewById(id("floating_big_user_center")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the WeChat page and waits for the QR image. */
    private Dialog openWechat(final Dialog centre) {
        // Done when an ImageView in the frame holds a bitmap drawable with a bitmap.
        click(centre, "user_center_wechat_item");
        waitUntil("QR image", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup frame = (ViewGroup) centre.findViewById(id("loading_Wx_code_frame_layout"));
                for (int i = 0; i < frame.getChildCount(); i++) {
                    View child = frame.getChildAt(i);
                    if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                        return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap() != null;
                    }
                }
                return false;
            }
        });
        return centre;
    }

    /** A finger put down and lifted on the same spot. */
    private static void tap(View view) {
        // Down and up at the same point, 80 ms apart, with no move, so the ball treats it as a
        // click rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down, moved by dx and lifted, then the snap animation run out. */
    private static void drag(View view, int dx) {
        // The move goes straight from x 20 to 20 + dx at y 100. Idling for one second lets the
        // edge-snap animation finish before any position is read.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 20 + dx, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 20 + dx, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A floating window added to the game's window manager. */
    private <T extends View> T window(Class<T> type) {
        // Returns the first attached view of the type, or null when none is attached to this
        // game's window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Taps the field's send-code button and waits for the answer (the countdown starts). */
    private static void requestCode(Dialog dialog, String widget) {
        // The send-code button sits inside the named input widget; it is disabled once the answer
        // has started the countdown.
        final View button = dialog.findViewById(id(widget)).findViewById(id("r2_et_code_btn"));
        button.performClick();
        waitUntil("code answered", new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled();
            }
        });
    }

    /** Waits until the dialog shows the view (with the text, unless null). */
    private static void waitForText(final Dialog dialog, final String name, final String expected) {
        // The view is looked up again on each poll, because pages inside the dialog are swapped as
        // the flow moves on.
        waitUntil(name + " = " + expected, new Callable<Boolean>() {
            public Boolean call() {
                return dialog.findViewById(id(name)) != null
                        && (expected == null || expected.equals(text(dialog, name)));
            }
        });
    }

    private static void waitForToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForRequests(final String endpoint, final int count) {
        waitUntil(count + " × " + endpoint, new Callable<Boolean>() {
            public Boolean call() {
                // At least count, so earlier requests to the same endpoint still satisfy the wait.
                return server.requests(endpoint).size() >= count;
            }
        });
    }

    private static int visibility(View parent, String name) {
        return parent.findViewById(id(name)).getVisibility();
    }

    /**
     * Ids are resolved by name at run time through ResourceUtil, as the SDK itself does.
     */
    private static int id(String name) {
        return ResourceUtil.getIdIdentifier(app(), name);
    }

    private static String string(String name) {
        return app().getString(ResourceUtil.getStringIdentifer(app(), name));
    }

    private static void click(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
        // Idles after the click so that listeners' posted work has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the EditText inside one of the SDK's input widgets. */
    private static void type(Dialog dialog, String widget, String text) {
        ((EditText) dialog.findViewById(id(widget)).findViewById(id("r2_et"))).setText(text);
    }

    /** The warning an input widget shows under its field ("" when none). */
    private static String warning(Dialog dialog, String widget) {
        // The warning counts only while its layout is visible; a hidden layout gives "".
        View field = dialog.findViewById(id(widget));
        if (field.findViewById(id("r2_et_warning_layout")).getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((TextView) field.findViewById(id("r2_et_warning_tv"))).getText().toString();
    }

    private static String text(Dialog dialog, String name) {
        View view = dialog.findViewById(id(name));
        // Null when the view is absent, which waitForText relies on while a page is still loading.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Unlike the dialog form, this throws when the view is missing.
     */
    private static String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }
}
