/*
 * Serves a game page inside a WebView that answers resource requests from a local cache or the
 * app's assets, and otherwise queues a background download into that cache. Every constructor ends
 * in initSysWebView, which creates the JSBridge exposed to page script as the native object, then
 * applies settings and installs the clients. shouldInterceptRequest maps each URL to a cache path
 * through WebViewUrlProtocol and checks stored version keys (gameVer, dataVer, proto2Ver) through
 * handleCodeAndData and handleOld2DataFile, deleting the cache directory of a superseded version.
 * Load failures on the index page show a dialog that either reloads or exits the app.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.brirobex.csjs1.R;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class GameX5WebView extends WebView implements IGameWebView {
	/**
	 * Created in every constructor before the settings are applied, so it is non-null once
	 * construction finishes; a handler set later is forwarded to it.
	 */
	public JSBridge jsBridge = null;
	private Handler mHandler = null;
	/**
	 * Cast to Activity in the error callbacks and in the reconnect dialog, so the view must be
	 * built with an Activity context.
	 */
	private Context mContext = null;

	/**
	 * Each constructor stores the context first, then initSysWebView builds the bridge and applies
	 * the settings.
	 */
	public GameX5WebView(Context context) {
		super(context);
		mContext = context;
		initSysWebView(context);
	}

	public GameX5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initSysWebView(context);
	}

	public GameX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initSysWebView(context);
	}

	public GameX5WebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> map, boolean flag)
	{
		super(context, attrs, defStyleAttr, map, flag);
		mContext = context;
		initSysWebView(context);
	}

	public GameX5WebView(Context context, AttributeSet attrs,
						 int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		mContext = context;
		initSysWebView(context);
	}

	@Override
	public void setHandler(Handler handler)
	{
		// Without a bridge the handler is dropped and mHandler stays null; JS calls that arrive
		// before any handler is set are discarded by JSBridge.sendMessage.
		if (jsBridge != null)
		{
			mHandler = handler;
			jsBridge.setHandler(handler);
		}
	}

	@Override
	public Handler getHandler()
	{
		// Returns the bridge's handler rather than mHandler; both hold the same object after
		// setHandler.
		return jsBridge.getHandler();
	}

	private void initSysWebView(Context context)
	{
		// The bridge must exist before initSettings, which registers it with
		// addJavascriptInterface.
		jsBridge = new JSBridge(context);
		initSettings();
	}

	private void initSettings() {
		/** Settings **/
		// 显示缩放控件
		getSettings().setDisplayZoomControls(true);

		// 不阻止加载网络图片
		getSettings().setBlockNetworkImage(false);

		// 设置自动加载图片
		getSettings().setLoadsImagesAutomatically(true);

		// 设置编码方式
		getSettings().setDefaultTextEncodingName("utf-8");

		// 设置JavaScript打开窗口。
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 设置支持缩放
		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(true);

		getSettings().setAllowContentAccess(true);
		getSettings().setUseWideViewPort(true);
		// 不允许页面自动打开新窗口
		getSettings().setSupportMultipleWindows(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSettings().setMixedContentMode(getSettings().getMixedContentMode());
		}
		getSettings().setAppCacheEnabled(true);
		// 设置启用dom存储
		getSettings().setDomStorageEnabled(true);
		// 设置启动定位,会需要权限
		getSettings().setGeolocationEnabled(true);

		getSettings().setLoadWithOverviewMode(true);
		// 设置缓存大小
		getSettings().setAppCacheMaxSize(Long.MAX_VALUE);

		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// The WebView's own HTTP cache is bypassed; caching is done instead by
		// shouldInterceptRequest, which writes files through WebViewUrlProtocol.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		/**
		 * 不允许file URL中的js访问任意来源及其他文件（游戏页面和资源都不从file URL加载）
		 */
		getSettings().setAllowUniversalAccessFromFileURLs(false);
		getSettings().setAllowFileAccessFromFileURLs(false);

		// Remote debugging follows the global debug flag, which defaults to false and is read once
		// here at construction.
		setWebContentsDebuggingEnabled(Gloable.debug);
		// 向webView注册JsBridge对象并定义为“native”，则在ECMAScript的window对象里可以找到native对象
		addJavascriptInterface(jsBridge, "native");

		// The interface is registered during construction, before any page is loaded, so page
		// script can always find native.
		getSettings().setJavaScriptEnabled(true);
	
		/** Clients **/
		// 设置WebViewClient
		setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView webView,
										WebResourceRequest request,
										WebResourceError error) {
				super.onReceivedError(webView, request, error);
				// The error is handled only on API 23 and above, and only for the index page;
				// failing sub-resources do not trigger the dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (isIndexRequset(request.getUrl().toString()))
					{
						GameUtils.log("onReceivedError : retry to load index.html ");
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								// The dialog is built inside runOnUiThread because it must be
								// created on the UI thread.
								String str = mContext.getResources().getString(R.string.game_load_fail);
								showReconnectTip(mContext,str);
							}
						});
					}

				}
			}

			@Override
			public void onReceivedHttpError(WebView webView,
											WebResourceRequest request,
											WebResourceResponse response) {
				super.onReceivedHttpError(webView, request, response);
				// HTTP error statuses on the index page show the same reconnect dialog as network
				// errors.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (isIndexRequset(request.getUrl().toString()))
					{
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								GameUtils.log("onReceivedHttpError : retry to load index.html ");
								String str = mContext.getResources().getString(R.string.game_load_fail);
								showReconnectTip(mContext,str);
							}
						});
					}
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  String url) {

				// A data.ss URL that lacks the current protoVer goes through a separate versioned
				// cache tracked by proto2Ver; if the URL does contain protoVer, stale proto2 data
				// is pruned and the request falls through to the general path below.
				if (url.contains("data.ss"))
				{
					if (!url.contains(Gloable.appinfo.get("protoVer")))
					{
						// base is the cache file for this versioned data; when it is missing a
						// download is queued, and returning null lets the WebView fetch from the
						// network in the meantime.
						String base = WebViewUrlProtocol.getCachePath(WebViewUrlProtocol.getCodeAndData(url));
						if (!(new File(base).exists())) {
							mkDir(base);
							WebViewUrlProtocol.addAsyncTask(url, base);
							return null;
						}

						String mime = WebViewUrlProtocol.getMIMEType(url);
						String oldPath = GameUtils.getCodeAndData(mContext,"proto2Ver");
						String newPath = WebViewUrlProtocol.getCodeAndData(url);
						// It is a cache hit only when the stored proto2Ver equals this URL's
						// version part; otherwise the old version's directory is deleted and the
						// key cleared before a new download is queued.
						if (oldPath.equals(newPath))
						{
							InputStream input = WebViewUrlProtocol.getInputStreamFromStorage(base);
							return new WebResourceResponse(mime,"utf-8", input);
						}
						else
						{
							// Delete Old Protocol Data
							if (oldPath != null && !oldPath.isEmpty())
							{
								File file = new File(WebViewUrlProtocol.getCachePath(oldPath));
								if (file.exists())
								{
									WebViewUrlProtocol.deleteDir(file.getParent());
									GameUtils.setCodeAndData(mContext,"proto2Ver","");
								}
							}
						}
						// mkDir creates the parent directory of base so the queued download has a
						// place to write.
						mkDir(base);
						WebViewUrlProtocol.addAsyncTask(url, base);
						return null;
					}
					else
					{
						// Clear Old Data Version
						handleOld2DataFile();
					}
				}

				InputStream input = null;
				String filename = null;
				String out = null;
				int resType;
				// stays true unless a stream is found in the cache or in the assets
				boolean needCacheTask = true;
				AssetManager asm = null;

				// The loop body runs once; break serves as an early exit once a cached stream is
				// found.
				while (true)
				{
					filename = WebViewUrlProtocol.urlStr2FilePath(url);

					// Type 3 returns null and hands the request to the WebView. Type 2 (static
					// resource) is served from cache whenever the file exists. Type 1 (main logic
					// such as main.js) is served from cache only when handleCodeAndData confirms
					// the cached version is current.
					resType = WebViewUrlProtocol.isResFile(filename);
					if (resType == 3) {
						return null;
					}

					if (filename != null) {
						out = WebViewUrlProtocol.getCachePath(filename);
					}

					// 静态资源
					if (filename != null && resType == 2) {
						File file = new File(out);
						if (file.exists()) {
							input = WebViewUrlProtocol.getInputStreamFromStorage(out);
							break;
						}
					}  // if (filename != null && resType == 2) {

					// 主体逻辑资源,main.js
					if (filename != null && resType == 1) {
						File file = new File(out);
						if (file.exists()) {
							// A result of 0 means the stored version key equals this filename;
							// otherwise input stays null and the file falls back to assets or a
							// new download.
							if (handleCodeAndData(mContext, url, filename) == 0) {
								input = WebViewUrlProtocol.getInputStreamFromStorage(out);
							}
						}
					}

					break;
				}

				if (input == null)
				{
					// Assets are the fallback: main.js and data.ss sit at the asset root,
					// everything else under res/. A missing asset throws, which leaves
					// needCacheTask true.
					asm = mContext.getAssets();
					try {
						if (filename.contains("main.js") || filename.contains("data.ss"))
						{
							input = asm.open(filename);
						}
						else
						{
							input = asm.open("res/"+filename);
						}

						if (input != null) {
							needCacheTask = false;
						}
					} catch (Exception e) {
						if (input != null) {
							needCacheTask = false;
						}
					}
				}
				else
				{
					// A cache hit never queues a download.
					needCacheTask = false;
				}

				if (input != null)
				{
					// Responses are always labelled utf-8, whatever the MIME type.
					String mime = WebViewUrlProtocol.getMIMEType(url);
					return new WebResourceResponse(mime,"utf-8", input);
				}
				else if (needCacheTask)
				{
					// When nothing is found locally, a download into the cache path is scheduled
					// and null is returned, so the WebView loads the URL from the network this
					// time.
					mkDir(out);
					WebViewUrlProtocol.addAsyncTask(url, out);
				}

				return null;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有游戏自身的页面在本视图（带 native 接口）中加载，其他地址交给系统
				if (GameUtils.isGameOrigin(url)) {
					view.loadUrl(url);
				} else {
					GameUtils.openOutside(mContext, url);
				}
				// Returning true tells the WebView the navigation was handled here, whether it was
				// loaded in place or sent outside.
				return true;
			}
		});

		setWebChromeClient(new WebChromeClient(){
			// Progress updates are ignored.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	/***
	 * handle main js value in code and data
	 * @param context
	 * @param url
	 * @param filename
	 * @return 0 if the cached file is current, otherwise 1
	 */
	public int handleCodeAndData(Context context, String url, String filename)
	{
		// For main.js and data.ss the filename is compared with the stored key (gameVer or
		// dataVer). Example: with gameVer "a/main.js" and a request for "b/main.js", the directory
		// holding a/main.js is deleted, the key is cleared and 1 is returned, so the caller uses
		// the asset or downloads again.
		if (filename.contains("main.js") )
		{
			String main = GameUtils.getCodeAndData(context,"gameVer");
			if (main == null || main.isEmpty())
			{
				return 1;
			}
			else if (filename.equals(main))
			{
				return 0;
			}
			else
			{
				File file = new File(WebViewUrlProtocol.getCachePath(main));
				if (file == null || !file.exists()) {
					return 1;
				}
				//delete other old files
				else
				{
					WebViewUrlProtocol.deleteDir(file.getParent());
					GameUtils.setCodeAndData(context,"gameVer","");
					return 1;
				}
			}
		}
		else if (filename.contains("data.ss"))
		{
			String data = GameUtils.getCodeAndData(context,"dataVer");
			if (data == null || data.isEmpty())
			{
				return 1;
			}
			else if (filename.equals(data))
			{
				return 0;
			}
			else
			{
				File file = new File(WebViewUrlProtocol.getCachePath(data));
				if (file == null || !file.exists()) {
					return 1;
				}
				else
				{
					WebViewUrlProtocol.deleteDir(file.getParent());
					GameUtils.setCodeAndData(context,"dataVer","");
					return 1;
				}
			}
		}

		// Any other file is never treated as current.
		return 1;
	}

	/**
	 * Removes the proto2 cache when its version differs from the current protoVer. The stored
	 * proto2Ver path is split on '/' into at most three parts, and the middle part is taken as the
	 * old version; for example "x/1.2/data.ss" gives "1.2". Both versions are normalised by
	 * getDataVerByChars and must contain a dot, otherwise nothing is deleted; deletion happens
	 * only when diffVersion reports a difference.
	 */
	public void handleOld2DataFile()
	{
		String curVer = GameUtils.getDataVerByChars(Gloable.appinfo.get("protoVer"));
		String old = GameUtils.getCodeAndData(mContext,"proto2Ver");
		if (old == null || old.isEmpty())
		{
			return;
		}

		String[] strArr = old.split("/",3);

		// Fewer than three parts means there is no version segment, so the cache is kept.
		if (strArr.length <= 2) {
			return;
		}
		String oldVer = strArr[1];
		oldVer = GameUtils.getDataVerByChars(oldVer);
		if (!oldVer.contains(".") || !curVer.contains(".")) {
			return;
		}

		if (GameUtils.diffVersion(oldVer,curVer))
		{
			File file = new File(WebViewUrlProtocol.getCachePath(old));
			if (file.exists())
			{
				WebViewUrlProtocol.deleteDir(file.getParent());
				GameUtils.setCodeAndData(mContext,"proto2Ver","");
			}
		}
	}

	/**
	 * Uses a substring match against the configured gameUrl, so any URL that contains it, with a
	 * query string for example, counts as the index.
	 */
	public boolean isIndexRequset(String urlStr) {
		return urlStr.contains(Gloable.appinfo.get(Gloable.GAME_URL));
	}

	/**
	 * Yes dismisses the dialog and reloads the current page; No dismisses it, finishes the
	 * activity and ends the process with System.exit(0).
	 */
	public void showReconnectTip(Context context, String str){
		final ConnectNetTip connectNetTip = new ConnectNetTip(context, str);
		connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {

			@Override
			public void onOKClick() {
				connectNetTip.dismiss();
				reload();
			}
		});

		connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
			@Override
			public void onNoClick() {
				connectNetTip.dismiss();
				((Activity)context).finish();
				System.exit(0);
			}
		});

		connectNetTip.show();
	}

	/**
	 * Creates only the parent directories of path, never path itself, so a download can then write
	 * the file there; an existing path is left untouched.
	 */
	public void mkDir(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			return;
		}
		file = new File(file.getParent());
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	/**
	 * Evaluates the script asynchronously and discards its result.
	 */
	@Override
	public void runJavascript(String jsStr)
	{
		evaluateJavascript(jsStr, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
			}
		});
	}
}
