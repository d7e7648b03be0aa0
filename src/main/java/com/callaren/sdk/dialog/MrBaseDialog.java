/*
 * Keeps the status and navigation bars hidden while one of the SDK's dialogs is showing. The flags
 * are set in onStart. They are set again whenever the system reports a visibility change, and
 * again each time the window regains focus, because the system can clear them when the user
 * touches the screen or swipes the bars in. API 19 and up gets sticky immersive mode, API 14 to 18
 * only hides the navigation bar, and below 14 nothing is set.
 */
package com.callaren.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

public abstract class MrBaseDialog extends Dialog {

    /**
     * Sticky immersive mode plus stable, full-screen layout flags, so content is laid out as if
     * the bars were absent and does not resize when they reappear.
     */
    private final int uiFlag19 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private final int uiFlag14 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public MrBaseDialog(Context context) {
        super(context);
    }

    public MrBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window=getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(uiFlag19);
        }else if (Build.VERSION.SDK_INT >= 14) {
            window.getDecorView().setSystemUiVisibility(uiFlag14);
        }
        // The listener sets the same flags again after any system change, so bars pulled in by the
        // user are hidden again; the window is captured as final so the listener can reach it.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (Build.VERSION.SDK_INT >= 19) {
                    window.getDecorView().setSystemUiVisibility(uiFlag19);
                }else if (Build.VERSION.SDK_INT >= 14) {
                    window.getDecorView().setSystemUiVisibility(uiFlag14);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are set again only when focus comes back, since coming back from another
        // window can leave the bars showing.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
            }else if (Build.VERSION.SDK_INT >= 14) {
                getWindow().getDecorView().setSystemUiVisibility(uiFlag14);
            }
        }
    }

}
