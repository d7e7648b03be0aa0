/*
 * Drives a player from a fresh launch to the filled-in account login form, then presses login with
 * the server's update flags set and checks what the update check after login does. setUp builds
 * the whole path through GameStart: it resets the server, grants permissions, launches and waits
 * for init, adds an account, makes the page's login call and types the name and password. Each
 * test therefore only sets server flags before the click. The tests then read the front dialog and
 * the activities started on the Robolectric application. An empty game/login log in the server's
 * recorded requests shows the game was never entered.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.click;
import static com.mivivan.myapplication.GameStart.dialog;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.type;
import static com.mivivan.myapplication.GameStart.view;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUpdateAPKDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** J19: the update check after each login holds the game behind a forced update. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    /**
     * Set in setUp and read by each test, which changes its flags (forceUpdate, updateUrl,
     * updateCheckDown); the flags must be set before the login click, because the update check
     * runs on that click.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = server();
        grantPermissions();
        MainActivity game = GameStart.startInitialised();
        server.addAccount("player01", "secret12", "13800000001");
        GameStart.openLogin(GameStart.webView(game));
        click("account_login_tv");
        type("r2_login_user_et", "player01");
        type("r2_login_pwd_et", "secret12");
    }

    @Test
    public void forcedUpdateHoldsTheGameBehindTheDialogWhoseButtonsOpenTheUrl() {
        server.forceUpdate = true;
        click("r2_login_button");
        // The dialog comes only after the server answers on a network thread, so the main looper
        // is pumped in a loop until the front dialog is the update dialog, for at most 20 s.
        waitUntil("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog() instanceof MrUpdateAPKDialog;
            }
        });
        assertEquals(server.updateContent, ((TextView) view("update_notification_tv")).getText().toString());
        // The button label carries the file size the server reports, followed by B inside the
        // brackets; a size of 2048 would read 2048B there.
        assertEquals("下载(" + server.updateFileSize + "B)", ((TextView) view("update_downOrpause_tv")).getText().toString());

        click("update_downOrpause_tv");
        // getNextStartedActivity takes the intent off the queue, so the check after the second
        // click sees only the intent that the progress bar started.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.updateUrl, browser.getDataString());
        click("update_rxprogressbar");
        assertEquals(server.updateUrl, shadowOf(app()).getNextStartedActivity().getDataString());

        // Neither button closes the dialog: after both have opened the browser, it is still in
        // front.
        assertTrue(dialog().isShowing());
        // No game/login request means the login stopped at the update check.
        assertTrue("the game is not entered", server.requests("game/login").isEmpty());
    }

    @Test
    public void updateUrlWithoutAQueryOpensAsGivenAndTheDialogCanBeDismissed() {
        server.forceUpdate = true;
        // A URL without a query, to check that it reaches the browser intent exactly as given.
        server.updateUrl = "https://cdn.example/download/game.apk";
        click("r2_login_button");
        waitUntil("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog() instanceof MrUpdateAPKDialog;
            }
        });
        click("update_downOrpause_tv");
        assertEquals(server.updateUrl, shadowOf(app()).getNextStartedActivity().getDataString());
        // Closed from the test rather than through a button, to show that the dialog can be
        // dismissed.
        dialog().dismiss();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void updateCheckWithoutAnAnswerShowsTheNetworkAlert() {
        // The update check gets no answer, so the login should end on a plain AlertDialog instead
        // of the update dialog.
        server.updateCheckDown = true;
        click("r2_login_button");
        waitUntil("network alert", new Callable<Boolean>() {
            public Boolean call() {
                // Stays null until an AlertDialog has been shown in this test.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请检查网络再次尝试。", shadowOf(alert).getMessage().toString());
        // Without an update answer, the login never goes on to the game.
        assertTrue(server.requests("game/login").isEmpty());
    }
}
