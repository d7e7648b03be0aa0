/*
 * Starts the program as a player would: the splash, then the game activity before and after the
 * permissions are granted, then the page's login call. After each step the screen is drawn, saved
 * as a numbered PNG and its visible text printed. shot draws the latest dialog too when it is
 * showing, before the activity behind it. screen gives unsized views a layout before drawing, and
 * describe walks the visible views to list what each screen shows.
 */
package com.mivivan.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaren.common.activity.SplashScreenActivity;
import com.callaren.sdk.handler.DataCacheHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the program under Robolectric as a player starts it, with the
 * stand-in server up, writes a PNG of each screen it reaches under target/screens/ and prints what
 * each one shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunProgram {

    /**
     * Counter giving each PNG a two-digit order prefix, e.g. 01-splash.png.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        GameStart.server();
        ActivityController<SplashScreenActivity> splash = GameStart.launchSplash();
        screen("splash", splash.get().getWindow().getDecorView());

        // Three seconds lets the splash's delay pass so that it starts the game activity.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Builds the game activity from the intent the splash started, so it gets that intent's
        // extras.
        ActivityController<MainActivity> game = ActivityController.of(new MainActivity(),
                shadowOf(GameStart.app()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shot("game activity, permissions not granted", game.get());

        GameStart.grantPermissions();
        // Pause and resume make the activity check the permissions again and start the SDK init.
        game.pause().resume();
        GameStart.waitUntil("SDK init", new Callable<Boolean>() {
            public Boolean call() {
                return DataCacheHandler.getResponseInitData() != null;
            }
        });
        shot("game activity, permissions granted, SDK initialised", game.get());

        ((JSBridge) shadowOf(GameStart.webView(game.get())).getJavascriptInterface("native")).login("", "");
        shot("the page asked for a login", game.get());
    }

    /** The activity, or the dialog in front of it. */
    private void shot(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest dialog is looked at; an older one still showing behind it is not drawn
        // on its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen(name + " (dialog in front)", dialog.getWindow().getDecorView());
        }
        screen(name, activity.getWindow().getDecorView());
    }

    private void screen(String name, View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A view not yet laid out gets 720 wide and at most 1280 high; the height then becomes its
        // measured height, at least 1 because a bitmap cannot be zero high.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, width, view.getMeasuredHeight());
            height = Math.max(1, view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Runs of other characters become one dash, so "splash" as the first screen becomes
        // 01-splash.png.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, name.replaceAll("[^A-Za-z0-9]+", "-")));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder shows = new StringBuilder();
        describe(view, shows);
        System.out.println("SCREEN " + file + ": " + name + "\n" + shows);
    }

    /**
     * Hidden views are skipped with their children; a TextView with text prints its class and
     * text, and other leaves and WebViews print their class only.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (!(view instanceof ViewGroup) || view instanceof android.webkit.WebView) {
            out.append("  [").append(view.getClass().getSimpleName()).append("]\n");
        }
        // A WebView's children are not walked.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
