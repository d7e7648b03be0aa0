/*
 * Exposed to page script as the native object, it turns each annotated call into an Android
 * Message whose what field is a Gloable action code and whose data Bundle carries the callback
 * name and the info string. The message is posted to the Handler set through setHandler, which
 * moves the work onto its looper's thread. Until a handler is set, every call is dropped without
 * error.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JSBridge {
	private Context mContext = null;
	private Handler mHandler = null;

	public JSBridge(Context context)
	{
		mContext = context;
	}

	@JavascriptInterface
	public void login(String callback, String info)
	{
		GameUtils.log("--on Android login");
		sendMessage(callback,info,Gloable.FUN_LOGIN);
	}

	@JavascriptInterface
	public void logout(String callback, String info)
	{
		GameUtils.log("--on Android SdkLogout");

		sendMessage(callback,info,Gloable.FUN_LOGOUT);
	}

	@JavascriptInterface
	public void switchAccount(String callback, String info)
	{
		GameUtils.log("--on Android switchAccount");
		sendMessage(callback,info,Gloable.FUN_SWITCHACCOUNT);
	}

	@JavascriptInterface
	public void pay(String callback, String info)
	{
		GameUtils.log("--on Android pay:"+info);
		sendMessage(callback,info,Gloable.FUN_PAY);
	}

	@JavascriptInterface
	public void appinfo(String callback, String info)
	{
		GameUtils.log("--on Android appinfo");
		sendMessage(callback,info,Gloable.FUN_APPINFO);
	}

	@JavascriptInterface
	public void splashFinish(String callback, String info)
	{
		GameUtils.log("--on Android splashFinish ");
		sendMessage(callback,info,Gloable.FUN_SPLASHFINISH);
	}

	@JavascriptInterface
	public void analysisLogEvent(String callback, String info)
	{
		GameUtils.log("--on Android analysisLogEvent:"+info);

		// Sent with FUN_UPROLEINFO, the role-info update code.
		sendMessage(callback,info,Gloable.FUN_UPROLEINFO);
	}

	@JavascriptInterface
	public String curLanguage(String callback, String info)
	{
		GameUtils.log("--on Android Language:"+info);
		sendMessage(callback,info,Gloable.FUN_SUPPORD_LANGUAGE);

		// The language is returned directly from GameUtils, without waiting for the handler to
		// process the posted message.
		return GameUtils.getLocalLanguage(mContext);
	}

	@JavascriptInterface
	public void closeUserCenter(String callback)
	{
		GameUtils.log("--on Android CloseUserCenter");
		// closeUserCenter and exitGame post a bare message with no Bundle, so their callback
		// argument is not used.
		if (mHandler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = Gloable.FUN_CLOSE_USERCENTER;
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void urlBase(String callback, String info)
	{
		GameUtils.log("--on Android baseUrl ");
		sendMessage(callback,info,Gloable.FUN_BASE_URL);
	}

	@JavascriptInterface
	public void md5Cfg(String callback, String info)
	{
		GameUtils.log("--on Android md5Cfg ");
		sendMessage(callback,info,Gloable.FUN_FILE_CFG);
	}

	@JavascriptInterface
	public void clearLResCache(String callback)
	{
		GameUtils.log("--on Android clearLResCache ");
		// There is no payload, so info is stored as null in the Bundle.
		sendMessage(callback,null,Gloable.FUN_CLEAR_LRES);
	}

	@JavascriptInterface
	public void getClipboarTxt(String callback)
	{
		sendMessage(callback,null,Gloable.FUN_GET_CLIPBOAR_TEXT);
	}
	
	@JavascriptInterface
	public void setClipboarTxt(String callback, String info)
	{
		sendMessage(callback,info,Gloable.FUN_SET_CLIPBOAR_TEXT);
	}
	
	@JavascriptInterface
	public void codeCfg(String callback, String info)
	{
		GameUtils.log("--on Android codeCfg:"+info);
		sendMessage(callback,info,Gloable.FUN_CODE_CFG);
	}
	
	@JavascriptInterface
	public void supportwebgl(String callback, String info)
	{
		GameUtils.log("--on Android supportwebgl"+info);
		sendMessage(callback,info,Gloable.FUN_SUPPORD_WEBGL);
	}

	@JavascriptInterface
	public void exitGame(String callback)
	{
		if (mHandler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = Gloable.FUN_EXITGAME;
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void getGameVersion(String callback)
	{
		// info is the empty string here, unlike the null sent by clearLResCache and
		// getClipboarTxt.
		sendMessage(callback,"",Gloable.FUN_GAME_VERSION);
	}

	private void sendMessage(String callback, String data, int action){
		if(mHandler==null){
			return;
		}
		// Message.obtain takes a message from the shared pool; sendMessage queues it on the
		// handler, which recycles it after dispatch.
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putString("callback", callback);
		b.putString("info", data);
		msg.what = action;
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Can be called again to swap handlers; later JS calls go to the new one.
	 */
	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}
	
	public Handler getHandler()
	{
		return mHandler;
	}
}
