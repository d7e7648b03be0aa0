/*
 * Defines what the activity needs from either WebView: the Handler for bridge messages, loading
 * the game URL, and running script in the page.
 */
package com.mivivan.myapplication;

import android.os.Handler;

/**
 * 游戏WebView（系统内核或X5内核）的公共接口
 * Both implementations are Views, so the activity adds the object as a View.
 */
public interface IGameWebView {

    /**
     * The Handler that receives the JS bridge's messages. Set it right after construction,
     * before the view is attached.
     */
    void setHandler(Handler handler);

    void loadUrl(String url);

    /**
     * Runs the script in the page; must be called on the UI thread.
     */
    void runJavascript(String js);
}
