package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.bridge;
import static com.mivivan.myapplication.GameStart.openLogin;
import static com.mivivan.myapplication.GameStart.waitForEnterGame;
import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.click;
import static com.mivivan.myapplication.GameStart.dialog;
import static com.mivivan.myapplication.GameStart.type;
import static com.mivivan.myapplication.GameStart.view;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callaren.common.impl.mrgame.MrGameSdk;
import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseLoginData;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.MrUserInfoDbHelper;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** J9–J22: login, registration, password, bind, switch and logout, from the page's native.login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The server is created before the activity, so the game's first requests already reach it.
     */
    private StandInServer server;
    private MainActivity game;
    private GameSysWebView web;

    @Before
    public void setUp() {
        server = server();
        // Permissions are granted before the game starts, so start-up does not stop at a
        // permission prompt.
        grantPermissions();
        game = GameStart.startInitialised();
        web = GameStart.webView(game);
    }

    /**
     * Returns an empty string while the field's warning view is hidden, so a comparison with an
     * expected message only matches once the warning is visible.
     */
    private static String warning(String id) {
        TextView tv = (TextView) view(id).findViewById(ResourceUtil.getIdIdentifier(app(), "r2_et_warning_tv"));
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /**
     * Looks the text up by resource name, so the assertions follow the app's own strings instead
     * of copies of them.
     */
    private static String text(String name) {
        return ResourceUtil.findStringByName(app(), name);
    }

    /** Home page → account login → name and password. */
    private void accountLogin(String name, String password) {
        // Opens the login dialog from the page and switches it to the name-and-password form
        // before typing.
        openLogin(web);
        click("account_login_tv");
        type("r2_login_user_et", name);
        type("r2_login_pwd_et", password);
        click("r2_login_button");
    }

    /** Presses a field widget's get-code button, waits for the countdown, then reads the SMS the stand-in sent. */
    private String requestCode(String fieldId, String phone) {
        // The get-code button lives inside the field widget, so it is looked up under that
        // widget's view.
        final View button = view(fieldId).findViewById(ResourceUtil.getIdIdentifier(app(), "r2_et_code_btn"));
        button.performClick();
        waitUntil("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        return server.lastSmsCode(phone);
    }

    private void waitForWarning(final String id, String name) {
        final String expected = text(name);
        waitUntil(name, new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(warning(id));
            }
        });
    }

    /**
     * The count covers every request to that endpoint since the test began, so a second login must
     * pass 2, not 1. Idling the main looper afterwards runs the callbacks the answer posted.
     */
    private void waitForRequest(final String endpoint, final int count) {
        waitUntil(endpoint, new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(endpoint).size() >= count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoginThroughTheDialogAndTheGameServerEntersTheGame() throws Exception {
        server.addAccount("player01", "secret12", "13800000001");
        openLogin(web);
        assertTrue(dialog() instanceof MrLoginDialog);
        click("account_login_tv");
        type("r2_login_user_et", "player01");
        type("r2_login_pwd_et", "secret12");
        click("r2_login_button");
        waitForEnterGame(web);

        assertEquals("r2", server.lastRequest("user/login").params.get("type"));
        assertEquals(server.account("player01").uid, server.lastRequest("game/login").params.get("userId"));
        // The evaluated script has the form LOGIN_GAME(json). This drops the name and its opening
        // parenthesis, then the final closing parenthesis, leaving the JSON object.
        org.json.JSONObject entered = new org.json.JSONObject(shadowOf(web).getLastEvaluatedJavascript()
                .substring(Gloable.LOGIN_GAME.length() + 1).replaceAll("\\)$", ""));
        assertEquals(server.gameSessions().get(0).token, entered.getString("token"));
        // Shows the phone from the login answer was saved in the local account database.
        assertEquals("13800000001", new MrUserInfoDbHelper(app()).getAllAccountInfo().get(0).getPhone());
    }

    @Test
    public void storedTokenLogsInWithoutTheDialogAndARefusedOneShowsIt() {
        server.addAccount("player01", "secret12", "13800000001");
        accountLogin("player01", "secret12");
        waitForEnterGame(web);
        dialog().dismiss();

        // With an account already stored, a second page login must go out as a token login and
        // reach the game server, bringing game/login to 2, without the dialog showing.
        bridge(web).login("cb", "");
        waitForRequest("game/login", 2);
        assertEquals("token", server.lastRequest("user/login").params.get("type"));
        assertFalse(dialog().isShowing());

        server.revokeTokens(server.account("player01").uid);
        bridge(web).login("cb", "");
        waitUntil("login dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog() instanceof MrLoginDialog && dialog().isShowing();
            }
        });
        // Still 2: the refused token login never reaches the game server.
        assertEquals(2, server.requests("game/login").size());
    }

    @Test
    public void quickRegisterLogsInAGuestThenTheBindReminderBindsAPhone() {
        openLogin(web);
        // The first-page button reads 快速注册 here, and clicking it performs the guest "open" login.
        assertEquals("快速注册", ((TextView) view("guest_or_one_key_login_btn")).getText().toString());
        click("guest_or_one_key_login_btn");
        waitForEnterGame(web);
        assertEquals("open", server.lastRequest("user/login").params.get("type"));
        String uid = server.lastRequest("game/login").params.get("userId");
        // usertype "0" marks the new account as a guest, which is why the bind reminder appears.
        assertEquals("0", server.accountByUid(uid).usertype);

        // J20: the guest has no phone, so the bind reminder is up.
        click("mr_go_to_bind_phone_btn");
        type("r2_bind_phone_et", "13800000002");
        type("r2_bind_code_et", requestCode("r2_bind_code_et", "13800000002"));
        type("r2_bind_pwd_et", "secret12");
        click("mr_bind_confirm_btn");
        // The dialog only closes after the bind request has been answered, so the test waits for
        // the request before checking that the dialog is gone.
        waitForRequest("user/bind", 1);
        waitUntil("bound", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog().isShowing();
            }
        });
        assertEquals("13800000002", server.accountByUid(uid).phone);
    }

    @Test
    public void accountLoginRefusesAnEmptyNameAnUnknownAccountAndAWrongPassword() {
        accountLogin("", "secret12");
        assertEquals(text("r2_err_account_empty"), warning("r2_login_user_et"));
        // An empty name is refused locally, so no login request is ever sent.
        assertNull(server.lastRequest("user/login"));

        server.addAccount("player01", "secret12", "13800000001");
        // The same dialog is still open after the refusal, so the fields are simply retyped.
        type("r2_login_user_et", "nobody01");
        type("r2_login_pwd_et", "secret12");
        click("r2_login_button");
        waitForWarning("r2_login_user_et", "r2_err_account_no_exist");

        type("r2_login_user_et", "player01");
        type("r2_login_pwd_et", "wrong123");
        click("r2_login_button");
        waitForWarning("r2_login_pwd_et", "r2_err_password_error");
        assertTrue(dialog() instanceof MrLoginDialog && dialog().isShowing());
        // No refused attempt may reach the game server.
        assertTrue(server.requests("game/login").isEmpty());
    }

    @Test
    public void smsCodeLoginUsesTheSentCodeAndRefusesAWrongOne() {
        server.addAccount("player01", "secret12", "13800000001");
        openLogin(web);
        click("msg_code_login_btn");
        type("r2_phone_login_phone_et", "13800000001");
        String code = requestCode("r2_phone_login_code_et", "13800000001");
        // The code request for SMS login is sent with type "4".
        assertEquals("4", server.lastRequest("user/send").params.get("type"));

        type("r2_phone_login_code_et", code.equals("000000") ? "111111" : "000000");
        click("r2_code_login_btn");
        waitForWarning("r2_phone_login_code_et", "r2_err_code");

        type("r2_phone_login_code_et", code);
        click("r2_code_login_btn");
        waitForEnterGame(web);
        assertEquals("free", server.lastRequest("user/login").params.get("type"));
        assertEquals(server.account("player01").uid, server.lastRequest("game/login").params.get("userId"));
        // A successful code login stores the phone in the shared preferences.
        assertEquals("13800000001", SharedPreferenceUtil.getPhone(app()));
    }

    @Test
    public void phoneAndAccountRegistrationCreateAccountsAndRefuseATakenName() {
        server.addAccount("player01", "secret12", "13800000001");
        openLogin(web);
        click("r2_phone_register");
        // Moves from phone registration to name-and-password registration. Back on its title
        // returns to the phone form, whose fields are then filled.
        click("r2_phone_register_other_ways_btn");
        type("r2_account_register_username_et", "player01");
        type("r2_account_register_pwd_et", "secret12");
        type("r2_account_register_confirm_pwd_et", "secret12");
        click("r2_account_register_btn");
        waitForWarning("r2_account_register_username_et", "r2_err_account_exist");

        // The back image sits inside the title widget, so it is looked up under that widget.
        view("r2_account_register_title_back_img").findViewById(
                ResourceUtil.getIdIdentifier(app(), "r2_title_back_img")).performClick();
        type("r2_phone_register_phone_et", "13800000003");
        type("r2_phone_register_code_et", requestCode("r2_phone_register_code_et", "13800000003"));
        type("r2_phone_register_pwd_et", "secret12");
        click("r2_phone_register_btn");
        waitForEnterGame(web);
        // The request records the phone registration type, and the new account carries the phone
        // used.
        assertEquals("phone", server.lastRequest("user/register").params.get("type"));
        assertEquals("13800000003", server.accountByUid(server.lastRequest("game/login").params.get("userId")).phone);
    }

    @Test
    public void findPasswordThenLogInWithTheNewOne() {
        server.addAccount("player01", "secret12", "13800000001");
        server.addAccount("player02", "secret34", "13800000002");
        accountLogin("player02", "secret34");
        waitForEnterGame(web);
        // Calls the logout listener directly, as the user centre would, and idles the looper so
        // the login dialog is back before the clicks.
        DataCacheHandler.getLogoutListener().onSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        click("account_login_tv");
        click("r2_login_find_pwd");
        type("r2_pwd_phone_et", "13800000001");
        type("r2_pwd_code_et", requestCode("r2_pwd_code_et", "13800000001"));
        type("r2_pwd_resetpwd_et", "newpass12");
        click("r2_pwd_reset_btn");
        waitUntil("reset", new Callable<Boolean>() {
            public Boolean call() {
                return "成功找回密码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("newpass12", server.account("player01").password);
        // The stored account (player02) keeps its own password.
        assertEquals("secret34", SharedPreferenceUtil.getPassword(app()));

        // The reset leaves a dialog open, and it is closed before the new login starts.
        dialog().dismiss();
        accountLogin("player01", "newpass12");
        waitForEnterGame(web);
    }

    @Test
    public void accountPageTipsShowTheRolesOfEachNameOrNone() {
        server.addAccount("player01", "secret12", "13800000001");
        accountLogin("player01", "secret12");
        waitForEnterGame(web);
        MrRoleEntity role = new MrRoleEntity();
        role.setRoleid("r1");
        role.setRoleName("剑客");
        role.setServerId("3");
        role.setUserid(server.account("player01").uid);
        // The role is inserted into the local database only, so the tips popup must read it from
        // there and not from the server.
        new MrUserInfoDbHelper(app()).insertRoleEntity(role);
        DataCacheHandler.getLogoutListener().onSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        click("account_login_tv");

        type("r2_login_user_et", "player01");
        click("mr_tips_iv");
        // Each role shows as the server id followed by 服, a space, then the role name.
        assertEquals("3服 剑客", rolesShown());
        // The second click closes the popup before the name is changed.
        click("mr_tips_iv");
        type("r2_login_user_et", "nobody01");
        click("mr_tips_iv");
        assertEquals(text("r2_popup_window_no_roles_text"), rolesShown());
    }

    /**
     * Reads the most recent popup window, so it reflects the last tips click only.
     */
    private static String rolesShown() {
        return ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(ResourceUtil.getIdIdentifier(app(), "popup_window_roles_info_tv"))).getText().toString();
    }

    @Test
    public void logoutAndSwitchLeadBackToTheLoginScreen() {
        server.addAccount("player01", "secret12", "13800000001");
        accountLogin("player01", "secret12");
        waitForEnterGame(web);

        // The user centre's logout reaches the listener SdkWrap registered: no silent token login.
        DataCacheHandler.getLogoutListener().onSuccess(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gloable.LOGOUT_GAME, shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(dialog() instanceof MrLoginDialog && dialog().isShowing());
        // Only the first user/login exists, so logging out did not trigger a silent token login.
        assertEquals(1, server.requests("user/login").size());

        click("account_login_tv");
        type("r2_login_user_et", "player01");
        type("r2_login_pwd_et", "secret12");
        click("r2_login_button");
        waitForEnterGame(web);
        // Waits for the second game login, so the switch below starts from a logged-in game.
        waitForRequest("game/login", 2);

        bridge(web).switchAccount("cb", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog() instanceof MrLoginDialog && dialog().isShowing());
        // Switching shows the dialog without sending another user/login.
        assertEquals(2, server.requests("user/login").size());
    }

    @Test
    public void switchByPhoneLogsInThePhonesAccount() {
        server.addAccount("player02", "secret12", "13800000004");
        // A one-element array lets the anonymous callback hand its result back, because locals it
        // captures must be effectively final.
        final ResponseLoginData[] result = new ResponseLoginData[1];
        new MrGameSdk().switchUidByPhone(game, new MrCallback<ResponseLoginData>() {
            public void onSuccess(ResponseLoginData data) {
                result[0] = data;
            }

            // Failures are ignored, so a failed switch shows up as the wait below timing out.
            public void onFail(MrError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        type("r2_switchbyphone_phone_et", "13800000004");
        type("r2_switchbyphone_pwd_et", "secret12");
        click("r2_switchbyphone_btn");
        waitUntil("switched", new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals(server.account("player02").uid, result[0].getUid());
    }
}
