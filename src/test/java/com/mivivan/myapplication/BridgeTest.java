/*
 * Calls the page's bridge methods on a started MainActivity and checks what comes back. Some
 * answers return directly, like curLanguage. Others reach the page as JavaScript evaluated on the
 * WebView, which answer() unwraps after idling the main looper. Lifecycle steps, the exit dialog
 * and a pay app's returned result are checked for reaching the SDK through AppLog events and the
 * registered pay-back callback.
 */
package com.mivivan.myapplication;

import static com.mivivan.myapplication.GameStart.app;
import static com.mivivan.myapplication.GameStart.grantPermissions;
import static com.mivivan.myapplication.GameStart.server;
import static com.mivivan.myapplication.GameStart.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brirobex.csjs1.R;
import com.bytedance.applog.AppLog;
import com.callaren.sdk.callback.MrPayBack;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.view.pay.MrYsdkPayLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J45–J54 and J56: the page's bridge calls through the game activity, and its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private WebView web;
    private JSBridge bridge;

    @Before
    public void setUp() {
        server();
        grantPermissions();
        controller = startGame();
        game = controller.get();
        // The game's WebView is the first child of the content container, not a view with its own
        // id.
        web = (WebView) ((ViewGroup) game.findViewById(R.id.gameX5WebViewContent)).getChildAt(0);
        bridge = GameStart.bridge(web);
    }

    /** The text the page's callback got: the one quoted argument of "callback(...)". */
    private String answer(String callback) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(callback + "(") && js.endsWith(")"));
        return new JSONArray("[" + js.substring(callback.length() + 1, js.length() - 1) + "]").getString(0);
    }

    @Test
    public void appinfoAnswersTheGameInfoAndSplashFinishRemovesTheCover() throws Exception {
        bridge.appinfo("game.onAppinfo", "");
        JSONObject info = new JSONObject(answer("game.onAppinfo"));
        // The package id and game URL in the answer come from the app's configuration, as these
        // expected values show.
        assertEquals("10001", info.getString(Gloable.PACKAGE_ID));
        assertEquals("https://cdn.example/game/index.html", info.getString(Gloable.GAME_URL));

        assertEquals(View.VISIBLE, game.findViewById(R.id.flashImage).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.pbcontent).getVisibility());
        // Both the splash image and the progress content stay visible until the page reports
        // splashFinish.
        bridge.splashFinish("", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, game.findViewById(R.id.flashImage).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.pbcontent).getVisibility());
    }

    @Test
    public void curLanguageAnswersCnTwOrTheLanguageAtOnce() {
        // curLanguage answers at once, from the current locale qualifiers: simplified Chinese
        // gives cn, Hong Kong gives tw, and anything else gives its language code.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("cn", bridge.curLanguage("", ""));
        RuntimeEnvironment.setQualifiers("zh-rHK");
        assertEquals("tw", bridge.curLanguage("", ""));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("en", bridge.curLanguage("", ""));
    }

    @Test
    public void clipboardGlesAndVersionAnswerTheirCallbacks() throws Exception {
        bridge.setClipboarTxt("", "礼包码 ABC-123");
        bridge.getClipboarTxt("game.onClip");
        assertEquals("礼包码 ABC-123", answer("game.onClip"));

        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is OpenGL ES 2.0
        // and 0x10001 is 1.1. The test expects true only for the first.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        bridge.supportwebgl("game.onGl", "");
        assertEquals("true", answer("game.onGl"));
        gl.reqGlEsVersion = 0x10001;
        bridge.supportwebgl("game.onGl", "");
        assertEquals("false", answer("game.onGl"));

        bridge.getGameVersion("game.onVersion");
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
                answer("game.onVersion"));
    }

    @Test
    public void exitShowsTheSdkDialogAndCancelKeepsTheGame() {
        bridge.exitGame("");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确认退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button dismisses the dialog without finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // The back key must build a fresh exit dialog instead of reusing the dismissed one.
        game.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void lifecycleAndPayAppReturnReachTheSdk() {
        // Clears earlier events so the checks below see only the pause and the resume.
        AppLog.EVENTS.clear();
        controller.pause();
        assertTrue(AppLog.EVENTS.contains("pauseApp"));
        assertFalse(AppLog.EVENTS.contains("resumeApp"));
        controller.resume();
        assertTrue(AppLog.EVENTS.contains("resumeApp"));

        final boolean[] back = {false};
        DataCacheHandler.setMrPayBack(new MrPayBack() {
            public void onPayBack() {
                back[0] = true;
            }
        });
        Intent payApp = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://wap/pay?cno=1"));
        // The request code is the pay layout's PAY_REQUEST, which is what makes the activity's
        // result handling treat the return as a payment.
        game.startActivityForResult(payApp, MrYsdkPayLayout.PAY_REQUEST);
        // Even a cancelled result from the pay app must call the registered pay-back.
        shadowOf(game).receiveResult(payApp, Activity.RESULT_CANCELED, null);
        assertTrue(back[0]);
    }
}
