/*
 * Checks the one-key phone login, from the page's login call through to entering the game or a
 * refusal. setUp resets the server, grants permissions and turns the one-key switch on in the
 * manifest meta-data before the launch that reads it; it then keeps the game web view.
 * oneKeyButton opens the login dialog through the bridge and finds the button by resource name.
 * The tests press it and then read the server's recorded oneKey, user/login and game/login
 * requests, the stored phone and the latest toast.
 */
package com.mivivan.myapplication;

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

import android.app.Dialog;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrLoginDialog;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.RecordedRequest;
import standin.StandInServer;

/** J12: one-key phone login (SHAN_YAN_ENABLE on, phone-state permission granted), from the page's native.login. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    private StandInServer server;
    private GameSysWebView web;

    @Before
    public void setUp() {
        server = server();
        grantPermissions();
        GameStart.meta("SHAN_YAN_ENABLE", "_1");
        MainActivity game = GameStart.startInitialised();
        web = GameStart.webView(game);
    }

    /**
     * Unlike GameStart.dialog, this takes the latest dialog of any kind, the loading spinner
     * included.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The page's login opens the login dialog; its first button is the one-key login. */
    private TextView oneKeyButton() {
        openLogin(web);
        assertTrue(dialog() instanceof MrLoginDialog);
        return (TextView) dialog().findViewById(ResourceUtil.getIdIdentifier(app(), "guest_or_one_key_login_btn"));
    }

    @Test
    public void oneKeyLoginLogsInWithTheDevicesNumberAndEntersTheGame() {
        TextView button = oneKeyButton();
        assertEquals("一键登录", button.getText().toString());
        button.performClick();
        waitForEnterGame(web);

        // The success run expects answer code 200000 from the oneKey exchange; the refusal test
        // asserts the code differs.
        assertEquals(200000, server.lastRequest("oneKey").answerCode);
        RecordedRequest login = server.lastRequest("user/login");
        // A free-type login with the device's number as user name and no verification code.
        assertEquals("free", login.param("type"));
        assertEquals(server.devicePhone, login.param("username"));
        assertNull(login.param("verify"));
        assertEquals(server.account(server.devicePhone).uid, server.lastRequest("game/login").params.get("userId"));
        // The number is also kept in the app's preferences after login.
        assertEquals(server.devicePhone, SharedPreferenceUtil.getPhone(app()));
    }

    @Test
    public void aRefusedTokenShowsTheAnswerAndLogsNobodyIn() {
        // The service has another key on file for the app id, so the token the device made does not verify.
        server.oneKeyAppKey = "otherkey9";
        oneKeyButton().performClick();
        waitUntil("refusal shown", new Callable<Boolean>() {
            public Boolean call() {
                RecordedRequest answer = server.lastRequest("oneKey");
                // The wait ends once the latest toast shows exactly the oneKey response text, so
                // the refusal is shown as the server gave it.
                return answer != null && answer.response.equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertFalse(server.lastRequest("oneKey").answerCode == 200000);
        // The login dialog stays up, no user login is sent and no account exists for the device
        // number.
        assertTrue(dialog() instanceof MrLoginDialog && dialog().isShowing());
        assertTrue(server.requests("user/login").isEmpty());
        assertNull(server.account(server.devicePhone));
    }
}
