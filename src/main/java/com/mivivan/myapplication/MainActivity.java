/*
 * Hosts the game page and routes calls in both directions. The JS bridge posts Messages to
 * mHandler, which switches on msg.what to call SdkWrap, WebViewUrlProtocol or the clipboard, and
 * replies to the page through callJs. SDK results arrive through the ISDKWrapListener methods and
 * go to the same handler, so WebView calls happen on the UI thread. onCreate reads the app info
 * before building the WebView, because the orders and the game URL come from Gloable.appinfo.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.brirobex.csjs1.R;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主界面：承载游戏WebView，把JS桥的消息和SDK的结果交给对方
 */
public class MainActivity extends Activity implements ISDKWrapListener {

	private IGameWebView mWebView;

	/**
	 * Bound to the main looper, so messages from the bridge or SDK threads are handled on the UI
	 * thread that runJavascript needs.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages carrying SDK results have no Bundle data, and getData then returns an empty
			// Bundle, so both strings are null for them.
			String callback = msg.getData().getString("callback");
			String info = msg.getData().getString("info");
			switch (msg.what) {
				case Gloable.FUN_LOGIN:
					SdkWrap.getInstance().login();
					break;
				// Logout and switch account share one path.
				case Gloable.FUN_LOGOUT:
				case Gloable.FUN_SWITCHACCOUNT:
					SdkWrap.getInstance().switchAccount();
					break;
				case Gloable.FUN_PAY:
					SdkWrap.getInstance().pay(callback, info);
					break;
				case Gloable.FUN_UPROLEINFO:
					SdkWrap.getInstance().analysisLogEvent(info);
					break;
				case Gloable.FUN_SPLASHFINISH:
					findViewById(R.id.flashImage).setVisibility(View.GONE);
					findViewById(R.id.pbcontent).setVisibility(View.GONE);
					break;
				case Gloable.FUN_APPINFO:
					// Sends the whole appinfo map as JSON text, which callJs quotes again, so the
					// page receives it as a string.
					callJs(callback, new JSONObject(Gloable.appinfo).toString());
					break;
				case Gloable.FUN_BASE_URL:
					WebViewUrlProtocol.setBaseUrl(info);
					break;
				case Gloable.FUN_FILE_CFG:
					WebViewUrlProtocol.setupNewFileCfg(info);
					break;
				case Gloable.FUN_CODE_CFG:
					try {
						JSONObject cfg = new JSONObject(info);
						// Both keys must be present. A missing key throws JSONException, which is
						// logged, and no config is set.
						WebViewUrlProtocol.setupJsFileCfg(cfg.getString(Gloable.JSVERSION), cfg.getString(Gloable.PROTOVERSION));
					} catch (JSONException e) {
						GameUtils.log("codeCfg json exception");
					}
					break;
				case Gloable.FUN_CLEAR_LRES:
					WebViewUrlProtocol.clearLResCache();
					break;
				case Gloable.FUN_GET_CLIPBOAR_TEXT:
					ClipData clip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
					callJs(callback, clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).getText()));
					break;
				case Gloable.FUN_SET_CLIPBOAR_TEXT:
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", info));
					break;
				case Gloable.FUN_SUPPORD_WEBGL:
					int glEs = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
					// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000
					// means ES 2.0 or newer. The page receives "true" or "false".
					callJs(callback, String.valueOf(glEs >= 0x20000));
					break;
				case Gloable.FUN_GAME_VERSION:
					callJs(callback, GameUtils.getAppVersion(MainActivity.this));
					break;
				case Gloable.FUN_CLOSE_USERCENTER:
					SdkWrap.getInstance().closeUserCenter();
					break;
				case Gloable.FUN_EXITGAME:
					SdkWrap.getInstance().onExit();
					break;
				case Gloable.FUN_INIT_FAILE:
					GameUtils.printToast(MainActivity.this, getString(R.string.init_fail));
					break;
				case Gloable.FUN_LOGIN_SUCCESS:
					// msg.obj is inserted as it is, so it becomes script text without any quoting.
					mWebView.runJavascript(Gloable.LOGIN_GAME + "(" + msg.obj + ")");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run first, because the orders, the game URL and protoVer all come from appinfo.
		GameUtils.readAppInfo(this, "Appinfo.properties");
		try {
			// A missing or malformed orders entry is only logged, and Gloable.orders keeps its
			// earlier value.
			Gloable.orders = new JSONObject(Gloable.appinfo.get("orders"));
		} catch (Exception e) {
			GameUtils.log("orders json exception");
		}
		GameUtils.updateAppDelRes(this);
		WebViewUrlProtocol.setContext(getApplicationContext());

		// Uses the X5 view when the X5 core can load and the system WebView otherwise. Both
		// implement IGameWebView and are Views.
		mWebView = QbSdk.canLoadX5(getApplicationContext()) ? new GameX5WebView(this) : new GameSysWebView(this);
		mWebView.setHandler(mHandler);
		((ViewGroup) findViewById(R.id.gameX5WebViewContent)).addView((View) mWebView);

		SdkWrap.getInstance().init(this, this);
		// The URL is loaded after SDK init has started, and init results arrive later through
		// onInitResult.
		mWebView.loadUrl(Gloable.appinfo.get(Gloable.GAME_URL));
	}

	private void callJs(String callback, String value) {
		// Without a callback name, no answer is sent.
		if (callback != null && callback.length() > 0) {
			// Example: callback cb with value a"b runs cb("a\"b").
			mWebView.runJavascript(callback + "(" + JSONObject.quote(value) + ")");
		}
	}

	@Override
	public void onInitResult(int initResult, String msg) {
		// The SDK's result code becomes msg.what, so it only has an effect if it matches one of
		// the handler's cases, such as FUN_LOGIN_SUCCESS with the login data as obj.
		mHandler.obtainMessage(initResult, msg).sendToTarget();
	}

	@Override
	public void onLoginResult(int loginResult, String msg) {
		mHandler.obtainMessage(loginResult, msg).sendToTarget();
	}

	@Override
	public void onSwitchAccount() {
		// Posted, so the script runs on the UI thread whichever thread the SDK calls from.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.runJavascript(Gloable.LOGOUT_GAME);
			}
		});
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onPayResult(int payResult) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkWrap.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkWrap.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkWrap.getInstance().onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkWrap.getInstance().onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkWrap.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkWrap.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkWrap.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity here; exiting is left to SdkWrap.onExit.
		SdkWrap.getInstance().onExit();
	}
}
