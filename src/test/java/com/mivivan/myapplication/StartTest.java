/*
 * Covers the start of the program, from the launcher's splash to an initialised SDK and a loaded
 * game page. The splash hands over to the game activity after its delay, and a second splash that
 * is not its task's root only closes. The SDK init goes to the server, whose answers and switches
 * are cached in DataCacheHandler, while missing permissions hold the init behind a dialog.
 * Activation is sent once, and the page's web view keeps game links, sends other links to the
 * browser and offers a reload after a load error. setUp fetches the server, and most tests grant
 * the permissions before starting the game.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.launchSplash;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.startGame;
import static com.mivivan.myapplication.GameStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brirobex.csjs1.R;
import com.callaren.common.activity.SplashScreenActivity;
import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.MrActivateFlagUtil;
import com.callaren.sdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** J2–J7 and J3: the start, from the launcher to an initialised SDK and a loaded game page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Used with waitUntil: the init is done once its answer is cached.
     */
    private Callable<Boolean> initAnswered() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return DataCacheHandler.getResponseInitData() != null;
            }
        };
    }

    @Test
    public void splashHandsOverToTheGameAfterThreeSecondsAndASecondSplashOnlyCloses() {
        grantPermissions();
        SplashScreenActivity splash = launchSplash().get();
        // 2900 ms is just short of the splash's three-second delay, so nothing has started yet;
        // 200 ms more starts the game.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A second launch (e.g. from the launcher after the installer) lands on top of this task.
        ActivityController<SplashScreenActivity> onTop = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app(), SplashScreenActivity.class.getName()));
        // Set before setup so that the second splash sees it is not its task's root and finishes
        // at once, without starting a second game.
        shadowOf(onTop.get()).setIsTaskRoot(false);
        assertTrue(onTop.setup().get().isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull("only one game activity", shadowOf(app()).getNextStartedActivity());

        // Started again in the same process once the game was closed, as its task's root: the game comes up again.
        assertFalse(launchSplash().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initSucceedsAndCachesTheServersSwitches() {
        grantPermissions();
        // A 0 from the server is cached as isFloatOpen false.
        server.isFloatOpen = 0;
        startGame();
        waitUntil("init answer", initAnswered());

        assertTrue(DataCacheHandler.isInit());
        assertFalse(DataCacheHandler.isFloatOpen());
        // signOk means the server found the init request's sign valid.
        assertTrue(server.lastRequest("user/init").signOk);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initRefusedByTheServerShowsTheInitFailure() {
        grantPermissions();
        // A game id the server does not know makes it refuse the init with a nonzero answer code,
        // and no init data is cached.
        GameStart.meta("Mr_GAME_ID", "_");
        startGame();
        waitUntil("init failure toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(app().getString(R.string.init_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(server.lastRequest("user/init").answerCode != 0);
        assertNull(DataCacheHandler.getResponseInitData());
    }

    @Test
    public void missingPermissionsHoldInitBehindTheDialogUntilGranted() {
        ActivityController<MainActivity> game = startGame();
        // The permission dialog is a fragment found by its tag.
        Fragment dialog = game.get().getFragmentManager().findFragmentByTag("MrDialogFragment");
        assertNotNull(dialog);
        // A second passes without any init request while the dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull("no init before the permissions", server.lastRequest("user/init"));

        ((Dialog) ((android.app.DialogFragment) dialog).getDialog()).findViewById(
                ResourceUtil.getIdIdentifier(app(), "mr_permission_dialog_confirm")).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app().getPackageName()), settings.getData());

        // Coming back from settings without the grant keeps the dialog and still sends no init.
        game.pause().resume();
        assertTrue("refused: the dialog stays", dialog.isAdded());
        assertNull(server.lastRequest("user/init"));

        // Threads already busy before the grant are handed to awaitIdle at the end.
        Set<Thread> busy = GameStart.busyThreads();
        grantPermissions();
        game.pause().resume();
        waitUntil("init answer", initAnswered());
        assertFalse(dialog.isAdded());
        GameStart.awaitIdle(busy);
    }

    @Test
    public void activationIsSentOnceAndItsFlagStored() {
        grantPermissions();
        startGame();
        waitUntil("activation", new Callable<Boolean>() {
            public Boolean call() {
                return MrConstants.ACTIVATE_FLAG.equals(MrActivateFlagUtil.getFlag(app()));
            }
        });
        assertEquals(1, server.requests("user/activate").size());

        // A fresh server() before the second start, so its activation count starts from none; the
        // stored flag stops the second activation.
        server();
        startGame();
        waitUntil("init answer", initAnswered());
        assertTrue(server.requests("user/activate").isEmpty());
    }

    @Test
    public void gameShowInfoAnswerIsCached() {
        grantPermissions();
        // A hideSubject of 1 from the server is cached as isHideSubject true.
        server.hideSubject = 1;
        startGame();
        waitUntil("show info", new Callable<Boolean>() {
            public Boolean call() {
                return DataCacheHandler.isHideSubject();
            }
        });
    }

    @Test
    public void withoutThePhoneStatePermissionTheDeviceIdIsTheAndroidId() {
        // No permissions are granted in this test, so the device id comes from ANDROID_ID.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", GameUtils.getDeviceID(app()));
    }

    @Test
    public void gamePageLinksLoadInTheViewAndOutsideOnesOpenInTheBrowser() {
        grantPermissions();
        MainActivity game = startGame().get();
        GameSysWebView web = GameStart.webView(game);
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());

        // A link on cdn.example loads in the view and starts no activity; a link on another host
        // leaves the view's URL unchanged and starts an ACTION_VIEW intent for that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cdn.example/game/index.html?s=2");
        assertEquals("https://cdn.example/game/index.html?s=2", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app()).getNextStartedActivity());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/event");
        assertEquals("https://cdn.example/game/index.html?s=2", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.example/event"), browser.getData());
    }

    @Test
    public void failedGamePageShowsTheReconnectPromptAndRetryReloads() {
        grantPermissions();
        MainActivity game = startGame().get();
        GameSysWebView web = GameStart.webView(game);
        assertEquals(Gloable.appinfo.get(Gloable.GAME_URL), shadowOf(web).getLastLoadedUrl());

        // A load error for the page's own URL, with no error object, shows ConnectNetTip with
        // game_load_fail; its OK button dismisses it and reloads the view once.
        shadowOf(web).getWebViewClient().onReceivedError(web, GameStart.webRequest(shadowOf(web).getLastLoadedUrl()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ConnectNetTip);
        assertEquals(game.getString(R.string.game_load_fail),
                ((TextView) tip.findViewById(ResourceUtil.getIdIdentifier(game, "tipConten"))).getText().toString());

        tip.findViewById(ResourceUtil.getIdIdentifier(game, "btn_ok")).performClick();
        assertFalse(tip.isShowing());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
