/*
 * Static helpers that every test uses to start the app the way a player does and then drive it.
 * server() must come first in each test: it gets or starts the StandInServer, resets it, and nulls
 * or clears the app's and SDK's static state so that the test sees a fresh process.
 * startInitialised chains launchSplash, three simulated seconds on the main looper, the game
 * activity the splash started and a wait for the init answer. The view helpers (dialog, view,
 * click, type) look up ids by resource name in the front dialog that is not the loading spinner,
 * so one must be shown. waitUntil is the one polling loop behind every wait.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.brirobex.csjs1.R;
import com.bytedance.applog.AppLog;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import com.callaren.common.CommonMrSdk;
import com.callaren.common.activity.SplashScreenActivity;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.handler.DialogManager;
import com.callaren.sdk.handler.MrPayOrderStatusHandler;
import com.callaren.sdk.plugin.MrQiyuSdk;
import com.callaren.sdk.windowmanager.FloatingWindowManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.qq.e.track.GDTTracker;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.widget.MrLoadingView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Test support: starts the program as a player does, from the launcher, against the stand-in server. */
public final class GameStart {

    private GameStart() {
    }

    /** The stand-in server, started once for the JVM and emptied for each test; the app's static state starts afresh, as in a new process. */
    public static StandInServer server() {
        // instance() is null until the first start in this JVM; later tests reuse the running
        // server and only reset it.
        StandInServer server = StandInServer.instance();
        if (server == null) {
            server = StandInServer.start();
        }
        server.reset();
        // Static fields outlive a single test in the same JVM, so each singleton and cache is
        // nulled here; otherwise a test would inherit the SDK instance, dialogs, preferences or
        // login data left by the previous one.
        ReflectionHelpers.setStaticField(SplashScreenActivity.class, "mActivity", null);
        ReflectionHelpers.setStaticField(SdkWrap.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonMrSdk.class, "SINGLETON", null);
        ReflectionHelpers.setStaticField(MrQiyuSdk.class, "SINGLETON", null);
        ReflectionHelpers.setStaticField(DialogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MrPayOrderStatusHandler.class, "SINGLETON", null);
        ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "sharedPreferences", null);
        // The floating-window manager keeps its window manager, both views and both layout params
        // in static fields; all five are cleared so the ball is built again for the new activity.
        for (String field : new String[] {"mWindowManager", "smallWindow", "bigWindow", "smallWindowParams",
                "bigWindowParams"}) {
            ReflectionHelpers.setStaticField(FloatingWindowManager.class, field, null);
        }
        for (String field : new String[] {"responseInitData", "mrGameShowInfo", "loginRoleInfo", "userid"}) {
            ReflectionHelpers.setStaticField(DataCacheHandler.class, field, null);
        }
        // These primitive fields are set to false and 0 rather than null, because a boolean or int
        // field cannot hold null.
        ReflectionHelpers.setStaticField(DataCacheHandler.class, "hasNewMsg", false);
        ReflectionHelpers.setStaticField(DataCacheHandler.class, "isOpenQQVip", false);
        ReflectionHelpers.setStaticField(DataCacheHandler.class, "attachedDirection", 0);
        ReflectionHelpers.setStaticField(WebViewUrlProtocol.class, "m_fileJsonCfg", null);
        // The chat and tracking classes record what the app reported in public static fields; the
        // tests read them, so they are emptied here before each test.
        Unicorn.appKey = null;
        Unicorn.imageLoader = null;
        Unicorn.userInfo = null;
        Unicorn.OPENED.clear();
        AppLog.EVENTS.clear();
        AppLog.userUniqueID = null;
        GDTAction.ACTIONS.clear();
        Tracking.EVENTS.clear();
        GDTTracker.EVENTS.clear();
        Gloable.appinfo.clear();
        Gloable.orders = null;
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        // Called in each setUp before the launch, so the app already has these permissions when it
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The launcher's intent for this app. */
    public static ActivityController<SplashScreenActivity> launchSplash() {
        // Built like the launcher's MAIN/LAUNCHER intent, so the splash starts the way it does
        // from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashScreenActivity.class.getName());
        // setup() runs create, start, post-create, resume and visible, so the splash is on screen
        // when this returns.
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
    }

    /** Launcher → splash → (3 s) → game activity, handed back once the threads that the start set to work are idle. */
    public static ActivityController<MainActivity> startGame() {
        // Threads already at work before the launch are recorded so that awaitIdle waits only for
        // threads the start set running; the test thread is among them.
        Set<Thread> busy = busyThreads();
        launchSplash();
        // Advances the main looper's clock by 3 s, which runs the splash's delayed hand-off to the
        // game activity.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The intent the splash started is only recorded, so it is used here to build and set up
        // the game activity.
        Intent next = shadowOf(app()).getNextStartedActivity();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
        awaitIdle(busy);
        return game;
    }

    /** The threads at work now (this one among them). */
    public static Set<Thread> busyThreads() {
        Set<Thread> busy = new HashSet<Thread>();
        // RUNNABLE or BLOCKED counts as work; threads in WAITING or TIMED_WAITING, such as pool
        // workers parked between tasks, count as idle.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED) {
                busy.add(thread);
            }
        }
        return busy;
    }

    /**
     * Waits until no thread but those already busy is at work, seen twice in a row, so that a thread
     * the test set to work (the activation report, say) does not run on into the next test.
     */
    public static void awaitIdle(final Set<Thread> busyBefore) {
        // A one-element array lets the anonymous Callable keep state from one poll to the next.
        final boolean[] idleLastTime = {false};
        waitUntil("threads idle", new Callable<Boolean>() {
            public Boolean call() {
                Set<Thread> busy = busyThreads();
                busy.removeAll(busyBefore);
                // Settled needs this poll and the one before to be empty; the flag is updated
                // after the check. If the extra busy threads over three polls are {t}, {}, {}, the
                // polls return false, false, true.
                boolean settled = busy.isEmpty() && idleLastTime[0];
                idleLastTime[0] = busy.isEmpty();
                return settled;
            }
        });
    }

    /** Launcher → splash → game activity, then waits for the SDK's init answer. */
    public static MainActivity startInitialised() {
        MainActivity game = startGame().get();
        waitUntil("init", new Callable<Boolean>() {
            public Boolean call() {
                // Non-null once the SDK has stored its init answer, which the login flows need.
                return DataCacheHandler.getResponseInitData() != null;
            }
        });
        return game;
    }

    /** Sets a manifest meta-data value of the application (give it its one throw-away leading character). */
    public static void meta(String key, String value) {
        // Writes into Robolectric's package info for the app, so later meta-data reads see the
        // value. Tests call it before start() or app().onCreate(), because the value only matters
        // if it is set before the code that reads it runs.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Lets the main looper and the network threads run until the condition holds (at most 20 s). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time because the network threads run in real time while the
        // main looper only moves when idled.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each round runs every task due on the main looper, so callbacks the network
                // threads posted are delivered before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The short sleep gives the background threads time to make progress before the
                // next round.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or the sleep becomes an assertion error named after
            // what was awaited.
            throw new AssertionError(what, e);
        }
        // Reached only when 20 s pass without the condition holding.
        fail("timed out waiting for " + what);
    }

    public static GameSysWebView webView(MainActivity game) {
        // The game web view is taken as the first child of the content container; the cast fails
        // if another view comes first.
        return (GameSysWebView) ((ViewGroup) game.findViewById(R.id.gameX5WebViewContent)).getChildAt(0);
    }

    /** The bridge the page calls as "native". */
    public static JSBridge bridge(WebView page) {
        // Robolectric records the object registered under "native" by addJavascriptInterface,
        // which is the one the page's script would call.
        return (JSBridge) shadowOf(page).getJavascriptInterface("native");
    }

    /** The page's native.login. */
    public static void openLogin(WebView page) {
        // Calls the bridge as the page's script would, with callback "cb" and an empty argument,
        // then idles the looper so the login dialog is up on return.
        bridge(page).login("cb", "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK has handed the login to the page (enterGame). */
    public static void waitForEnterGame(final WebView page) {
        waitUntil("enterGame", new Callable<Boolean>() {
            public Boolean call() {
                // Only the last script run in the page is checked; it starts with the login-game
                // prefix once the SDK hands the login to the page.
                String js = shadowOf(page).getLastEvaluatedJavascript();
                return js != null && js.startsWith(Gloable.LOGIN_GAME);
            }
        });
    }

    /** The SDK dialog in front (the loading spinner aside). */
    public static Dialog dialog() {
        // Searched from the newest shown dialog backwards, skipping the loading spinner that can
        // sit on top during network calls; null when no other dialog has been shown.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof MrLoadingView)) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static View view(String id) {
        // Ids are resolved from their resource names through ResourceUtil, so the helpers take the
        // SDK's id names as strings.
        View view = dialog().findViewById(ResourceUtil.getIdIdentifier(app(), id));
        // The message names the id, the front dialog and all shown dialogs, to tell which screen
        // was up instead.
        if (view == null) throw new AssertionError(id + " not on " + dialog() + " " + ShadowDialog.getShownDialogs());
        return view;
    }

    public static void click(String id) {
        view(id).performClick();
        // Idling after the click runs what the click posted to the main looper, such as switching
        // dialogs, before the test's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the input of one of the SDK's field widgets. */
    public static void type(String id, String text) {
        ((EditText) view(id).findViewById(ResourceUtil.getIdIdentifier(app(), "r2_et"))).setText(text);
    }

    /** A request of the page for the url, as the WebView hands it to its client. */
    public static WebResourceRequest webRequest(final String url) {
        // The only part of the request that varies is the URL; it is never for the main frame, a
        // redirect or a gesture, and it is always a GET with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
