/*
 * Holds process-wide constants and mutable static state shared by the bridge and the view. It
 * defines string keys for app-info, session and role fields, integer action codes that JSBridge
 * puts in Message.what, and the appinfo map from which GameX5WebView reads gameUrl and protoVer.
 */
package com.mivivan.myapplication;

import java.util.HashMap;

import org.json.JSONObject;

public class Gloable {

	/**
	 * 产品版本
	 */
	public static final String VERSION = "version";
	/**
	 * 码值版本
	 */
	public static final String APP_VERSION = "appVer";

	/**
	 * 货币
	 */
	public static final String CURRENCY = "currency";

	/**
	 * 充值ID
	 */
	public static final String PACKAGE_ID = "packageId";

	public static final String SUBPKG_ID = "subPkgId";

	public static final String ORDER_ID = "orderID";
	public static final String BASEURL = "base_url";
	/**
	 * 程序主资源入口
	 */
	public static final String GAME_URL = "gameUrl";

	public static final String JSVERSION = "jsVersion";
	public static final String PROTOVERSION = "protoVersion";
	public static final String DEVICE_ID = "deviceId";

	/**
	 * Generic result values, 0 for success and 1 for failure.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	/**
	 * Action codes are distinct values from 0 to 26, with 5 unused; each JS bridge call tags its
	 * Message with one of them, so a new code must not reuse an existing number.
	 */
	public static final int FUN_DEFAULT = 0x0;
	public static final int FUN_SDKINIT = 0x1;
	public static final int FUN_LOGIN = 0x2;
	public static final int FUN_LOGOUT = 0x3;
	public static final int FUN_SWITCHACCOUNT = 0x4;
	public static final int FUN_PAY = 0x6;
	public static final int FUN_SPLASHFINISH = 0x7;
	public static final int FUN_APPINFO = 0x8;
	public static final int FUN_BASE_URL = 0x9;

	public static final int FUN_FILE_CFG = 10; 
	public static final int FUN_CLEAR_LRES = 11;
	public static final int FUN_CODE_CFG = 12;
	public static final int FUN_GET_CLIPBOAR_TEXT = 13;
	public static final int FUN_SET_CLIPBOAR_TEXT = 14;
	public static final int FUN_SUPPORD_WEBGL = 22;
	public static final int FUN_SUPPORD_LANGUAGE = 23;
	public static final int FUN_EXITGAME = 25;
	public static final int FUN_GAME_VERSION = 26;//游戏版本号

	/**
	 * FUN_UPROLEINFO is also the code that JSBridge.analysisLogEvent sends, so that call travels
	 * as a role-info update.
	 */
	public static final int FUN_UPROLEINFO = 15;
	public static final int FUN_INIT_SUCCESS = 16;
	public static final int FUN_INIT_FAILE = 17;
	public static final int FUN_LOGIN_SUCCESS = 18;
	public static final int FUN_LOGIN_FAILE = 19;
	public static final int FUN_PAY_SUCCESS = 20;
	public static final int FUN_PAY_FAILE = 21;
	public static final int FUN_CLOSE_USERCENTER = 24;

	/**
	 * A mutable static map shared across the process; the view looks up protoVer and the entry
	 * under GAME_URL in it when intercepting requests and detecting index-page errors.
	 */
	public static HashMap<String, String> appinfo = new HashMap<String, String>();
	public static JSONObject orders;

	public static final String getOrderUrl = "https://login.example/login-server/order/";
	public static final String verifyLoginUrl = "https://login.example/login-server/login/";
	public static final String payback = "https://login.example/login-server/pay/";
	public static final String auditStateUrl = "https://portal.example/api/game/audit";
	
	/**
	 * Unlike the keys above, these are non-final statics and can be reassigned at runtime.
	 */
	public static String NICK_NAME = "nickname";
	public static String SESSION = "session";
	public static String SERVER_NAME = "server_name";
	public static String SERVER_ID = "server_id";
	public static String ROLE_NAME = "role_name";
	public static String ROLE_ID = "role_id";
	public static String ROLE_VIP = "role_vip";
	public static String ROLE_LEVEL = "role_level";
	public static String USER_ID = "user_id";

	/**
	 * Script URLs: LOGIN_GAME names a function without call parentheses, while LOGOUT_GAME
	 * includes them.
	 */
	public static String LOGIN_GAME = "javascript:enterGame";
	public static String LOGOUT_GAME = "javascript:DobberLogout()";

	public static String UPDATE_VERSION = "update_version";
	public static String UPDATE_URL = "update_url";
	public static String UPDATE_TIPS = "update_tips";

	public static String PLATFORM_OS = "platform";
	public static String PAY_BACK = "payback_url";
	public static String APP_ID = "app_id";
	public static String APP_KEY = "app_key";
	
	public static String LOAD_URL = "load_url";
	public static String LOAD_MODE = "load_mode";
	public static String FLOAT_BAR = "float_bar";

	/**
	 * Read by GameX5WebView at construction to turn WebView content debugging on or off.
	 */
	public static boolean debug = false;

	public static final String CODE = "code";
	/**
	 * CNY, USD
	 */
	public static final String CNY = "CNY";
	public static final String USD = "USD";
	/**
	 * 更新停服
	 */
	public static final String UPDATE_SWITCH = "updateSwitch";
	/**
	 * 审核状态
	 */
	public static final String AUDIT_STATE = "auditState";

}
