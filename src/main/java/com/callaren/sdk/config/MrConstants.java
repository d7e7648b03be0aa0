/*
 * Holds the SDK's shared configuration as static members: server error codes, client-side failure
 * codes with prebuilt MrError instances, request and response field names, endpoint URLs, and
 * helpers that build storage names and paths. Each storage helper joins PATH_PREFIX, usually the
 * host app's package name, and a hex digest of a fixed seed string, so repeated calls return the
 * same name for a given app. Most endpoint URLs are built from private per-service prefixes
 * followed by a ct/ac query string. Several public fields are not final, so any code that
 * reassigns one changes it for every reader in the process.
 */
package com.callaren.sdk.config;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.utils.MessageDigestHelper;

import java.io.File;

public class MrConstants {

	/**
	 * 30 * 1000 evaluates to 30000, which is 30 seconds if the consumer reads it as milliseconds.
	 */
	public static final int TIME_OUT = 30 * 1000;
	/**
	 * Every server error code and client failure code in this class is non-zero, so a zero result
	 * never collides with one of them.
	 */
	public static final int RESPONSE_SUCCESS = 0;
	/**
	 * Not final, so the flag key can be reassigned at runtime and every later reader sees the new
	 * value.
	 */
	public static String ACTIVATE_FLAG = "R2CNACTIVATEFLAG";
	public static String ACTIVATE_LOGIN_FLAG = "R2CNACTIVATELOGINFLAG";

	/* 服务端错误码 */
	public static final int E_ACCOUNT_FORMAT = 101;
	public static final int E_PHONE_FORMAT = 102;
	public static final int E_ACCOUNT_EXIST = 103;
	public static final int E_PHONE_EXIST = 104;
	public static final int E_PASSWORD_FORMAT = 105;
	public static final int E_ACCOUNT_NO_EXIST = 106;
	public static final int E_PASSWORD_ERROR = 107;
	public static final int E_TOKEN_ERROR = 108;
	public static final int E_ACCOUNT_OR_PASSWORD_NULL = 109;
	public static final int E_LOGIN_ERROR_MULTI = 110;
	public static final int E_ACCOUNT_ABNORMAL = 111;
	public static final int E_CURRENT_ACCOUNT_ALREADY_BOUND = 112;
	public static final int E_CURRENT_PHONE_ALREADY_BOUND = 113;
	public static final int E_PHONE_NO_EXIST = 114;
	public static final int E_CODE_SEND_MULTI = 121;
	/**
	 * Codes 506 to 508 form the system-level group, kept apart from the 1xx account, phone and
	 * verification-code values above.
	 */
	public static final int E_SYSTEM_INTERNAL_ERROR = 506;
	public static final int E_API_NO_EXIST = 507;
	public static final int E_SYSTEM_BUSY = 508;
	public static final int E_CODE_ERROR = 1001;
	/**
	 * The negative item, order and pay codes sit in the -9000 range, separate from the -3000 range
	 * of RESPONSE_FAIL_CODE, so E_PAY_ERROR (-9003) and RESPONSE_FAIL_CODE.PAY_ERROR (-3003) are
	 * different values.
	 */
	public static final int E_QUERY_ITEM_ERROR = -9001;
	public static final int E_PLACE_ORDER_ERROR = -9002;
	public static final int E_PAY_ERROR = -9003;

	/*sp相关*/
	public static final String SP_USERNAME_KEY = "r2cn_username";
	public static final String SP_GUESTLOGIN_KEY = "r2cn_guestlogin";


	/**
	 * Hashes the fixed seed on every call, so the name is the same on each run; changing the seed
	 * string would leave token files saved under the old name unreachable.
	 */
	public static String getLoginTokenAppSaveFileName() {
		return MessageDigestHelper.MD5_DIGEST_HEX("r2cnlogintokensavename");
	}

	/**
	 * Relative path with no leading separator, ending in a separator so the next segment can be
	 * appended directly; with Android's '/' it reads android/data/rtcn/. Not final, so reassigning
	 * it moves every path built below.
	 */
	public static String PATH_PREFIX = "android" + File.separator + "data"
			+ File.separator + "rtcn" + File.separator;

	/**
	 * 获取登录ToKen 的SD卡保存路径
	 */
	public static String getLoginTokenSdCardSaveFilePath(Context context) {
		// For a package named com.example.game this yields PATH_PREFIX, then com.example.game, a
		// separator and the token digest name; a null context throws NullPointerException here.
		return PATH_PREFIX + context.getPackageName() + File.separator
				+ getLoginTokenAppSaveFileName();
	}

	/**
	 * 获取DeviceId 的SharedPreferences 保存文件名
	 */
	public static String getDeviceIdAppSaveFileName() {
		return MessageDigestHelper.MD5_DIGEST_HEX("r2cndeviceidsavename");
	}

	/**
	 * 获取DeviceId 的SD卡保存路径
	 */
	public static String getDeviceIdSdCardSaveFilePath(Context context) {
		// Ignores the context and uses a fixed deviceid folder instead of the package name, so
		// every app that calls this resolves the same device-id path, and a null context does not
		// fail here.
		return PATH_PREFIX + "deviceid" + File.separator
				+ getDeviceIdAppSaveFileName();
	}

	/**
	 * 获取激活标示的sharepreferences 保存文件名
	 */
	public static String getActivateFlagAppSaveFileName() {
		// The activation flag, activation time and activation-login names each hash their own seed
		// string, and their SD card paths use the same package-scoped layout as the login token
		// path.
		return MessageDigestHelper.MD5_DIGEST_HEX("r2activateflagsavename");
	}

	/**
	 * 获取激活标识的SD卡保存路径
	 */
	public static String getActivateFlagSdCardSaveFilePath(Context context) {
		return PATH_PREFIX + context.getPackageName() + File.separator
				+ getActivateFlagAppSaveFileName();
	}

	/**
	 * 获取激活时间的sharepreferences 保存文件名
	 */
	public static String getActivateTimeAppSaveFileName() {
		return MessageDigestHelper.MD5_DIGEST_HEX("r2activatetimesavename");
	}

	/**
	 * 获取激活时间的SD卡保存路径
	 */
	public static String getActivateTimeSdCardSaveFilePath(Context context) {
		return PATH_PREFIX + context.getPackageName() + File.separator
				+ getActivateTimeAppSaveFileName();
	}

	/**
	 * 获取激活登陆标示的sharepreferences 保存文件名
	 */
	public static String getActivateLoginFlagAppSaveFileName() {
		return MessageDigestHelper.MD5_DIGEST_HEX("r2activateloginflagsavename");
	}

	/**
	 * 获取激活登陆标识的SD卡保存路径
	 */
	public static String getActivateLoginFlagSdCardSaveFilePath(Context context) {
		// Same layout as the other package-scoped paths: PATH_PREFIX, package name, separator,
		// digest name.
		return PATH_PREFIX + context.getPackageName() + File.separator
				+ getActivateLoginFlagAppSaveFileName();
	}

	// 自动游客登陆标示
	public static String AUTO_GUEST_LOGIN_FLAG = "HCRAUTOGUESSLOGINFLAG";

	/**
	 * 响应失败原因码
	 */
	public static interface RESPONSE_FAIL_CODE {
		/**
		 * 返回为空
		 */
		int NULL = -3000;
		/**
		 * 取消操作
		 */
		int CANCEL = -3001;
		/**
		 * 非法字段
		 */
		int ILLEGAL = -3002;

		/**
		 * 支付异常
		 */
		int PAY_ERROR = -3003;

	}

	/**
	 * 返回为空
	 * */
	public static final MrError NULL_ERROR = new MrError(
			RESPONSE_FAIL_CODE.NULL, "response is null");

	/**
	 * 取消的错误
	 * */
	public static final MrError CANCEL_ERROR = new MrError(
			RESPONSE_FAIL_CODE.CANCEL, "user cancel the task");

	/**
	 * 签名错误
	 * */
	public static final MrError ILLEGAL_ERROR = new MrError(
			RESPONSE_FAIL_CODE.ILLEGAL,
			"response validate sign failed in client");

	// 活动广播
	public static final String BROADCAST_GET_NOTICE = "https://api.gamesdk.example/message/?ct=notice&ac=getNotice";
	// 忽略广播接口
	public static final String BROADCAST_HIDE_NOTICE = "https://api.gamesdk.example/message/?ct=notice&ac=hideNotice";

	/*消息广播*/
	final public static String MESSAGE_HAS_NEWS_URL = "https://api.gamesdk.example/message/?ct=message&ac=hasNew";
	/**
	 * The message endpoints repeat the message service prefix as literals rather than using
	 * MESSAGE_DOMAIN, so changing that constant leaves these URLs as they are.
	 */
	final public static String MESSAGE_LIST_URL = "https://api.gamesdk.example/message/?ct=message&ac=getList";
	final public static String MESSAGE_DETAIL_URL = "https://api.gamesdk.example/message/?ct=message&ac=detail";
	
	/**
	 * Message response field names; unlike _MESSAGE, these are not final and can be reassigned at
	 * runtime.
	 */
	public static String _HAS_NEW_MESSAGE = "hasNew";
	public static final String _MESSAGE = "msg";
	public static String _MESSAGE_LIST = "list";

	/**
	 * messageId is a separate key from _MESSAGE_ID, whose value is id, so the two are not
	 * interchangeable.
	 */
	public static String _MESSAGEID = "messageId";

	public static String _MESSAGE_ID = "id";
	public static String _MESSAGE_TITLE = "title";
	public static String _MESSAGE_TYPE = "type";
	public static String _MESSAGE_EXTRA = "extra";
	public static String _MESSAGE_CREATETIME = "createTime";

	public static String _MESSAGE_CONTENT = "content";
	public static String _MESSAGE_DIGEST = "digest";
	public static String _MESSAGE_ISREAD = "isRead";

	
	/**
	 * 接口路径
	 * */

	final public static String GAMEINFO_FORMATE_URL = "https://api3.gamesdk.example/user/?ct=info&ac=res&gameid=%s";

	/**
	 * The private service prefixes end in a slash so each endpoint only appends its query string;
	 * among the domain prefixes, only UPDATE_DOMAIN and WEB_PAY_DOMAIN are visible outside this
	 * class.
	 */
	final private static String LOGIN_DOMAIN = "https://api.gamesdk.example/sdk/";

	// 消息服务器域名
	final private static String MESSAGE_DOMAIN = "https://api.gamesdk.example/message/";

	// 角色服务器域名
	final private static String ROLE_DOMAIN = "https://api.gamesdk.example/role/";

	// 礼包服务器域名
	final private static String GIFT_DOMAIN = "https://api.gamesdk.example/gift/";

	// 更新服务器域名
	final public static String UPDATE_DOMAIN = "https://api.gamesdk.example/update/";

	// 支付服务器域名
	final private static String PAY_DOMAIN = "https://payment.gamesdk.example/";

	//api服务器
	final public static String WEB_PAY_DOMAIN = "https://phalapi.gamesdk.example/";

	/**
	 * Written out in full with the gift service prefix instead of being built from GIFT_DOMAIN, so
	 * it does not follow changes to that constant.
	 */
	final public static String QQVIP_GIFT_URL = "https://api.gamesdk.example/gift/?ct=QQVip";
	
	
	/**
	 * Concatenations of final string literals are compile-time constants, so classes that read
	 * these URLs get the values inlined when they are compiled and must be rebuilt after a change
	 * here.
	 */
	final public static String ACTIVATE_URL = LOGIN_DOMAIN + "?ct=user&ac=activate"; // 激活接口
	
	final public static String ACTIVATE_LOGIN_URL = LOGIN_DOMAIN + "?ct=user&ac=activateLogin"; // 激活登陆接口

	/* 登录 */
	final public static String LOGIN_URL = LOGIN_DOMAIN + "?ct=user&ac=login"; // 登录接口

	/* 注册 */
	final public static String REGISTER_URL = LOGIN_DOMAIN + "?ct=user&ac=register"; // 注册接口

	/* 找回密码 */
	final public static String PWD_URL = LOGIN_DOMAIN + "?ct=user&ac=findpsw";

	/* 绑定 */
	final public static String BIND_URL = LOGIN_DOMAIN + "?ct=user&ac=bind";

	/* 用户详细信息查询 */
	final public static String QUERY_USER_DETAIL_INFO_URL = "https://api.gamesdk.example/sdk/?ct=user&ac=detailinfo";
	
	
	/**
	 * Like QUERY_USER_DETAIL_INFO_URL, this repeats the login prefix as a literal, but queries
	 * ct=extend rather than ct=user.
	 */
	final public static String QUERY_USER_DETAIL_INFO_URL02 = "https://api.gamesdk.example/sdk/?ct=extend&ac=userdetail";

	/* 实名制 */
	final public static String REALNAME_URL = LOGIN_DOMAIN
			+ "?ct=extend&ac=realname";

	/* 游戏用户id查询 */
	final public static String QUERY_USERINFO_URL = LOGIN_DOMAIN
			+ "?ct=user&ac=getuid";
	/* 发送验证码 */
	final public static String CODE_URL = LOGIN_DOMAIN
			+ "?ct=user&ac=send";
	/* 初始化 */
	final public static String INIT_URL = LOGIN_DOMAIN + "?ct=user&ac=init";

	/* 游戏公告 */
	final public static String OBTAIN_GAME_BROADCAST_URL = LOGIN_DOMAIN
			+ "?ct=extend&ac=notice";

	/* 获取绑定手机号码 */
	final public static String GET_BIND_PHONE_NUM = LOGIN_DOMAIN
			+ "?ct=extend&ac=getBindPhone";

	/* 发送手机验证码 */
	final public static String OBTAIN_BIND_PHONE_CODE_URL = LOGIN_DOMAIN
			+ "?ct=extend&ac=bindPhoneCode";

	/* 验证绑定 */
	final public static String BIND_PHONE_URL = LOGIN_DOMAIN
			+ "?ct=extend&ac=bindPhone";

	/* 游戏用户角色列表查询 */
	final public static String ROLE_INFO_URL = ROLE_DOMAIN + "?ct=role";

	/* 礼包有关链接 */
	final public static String GAME_GIFT_RECEIVE_URL = GIFT_DOMAIN
			+ "?ct=cdk&ac=receive";

	final public static String GAME_GIFTS_URL = GIFT_DOMAIN + "?ct=cdk&ac=gift";

	final public static String GAME_GIFT_READ_URL = GIFT_DOMAIN
			+ "?ct=cdk&ac=giftRead";

	final public static String GAME_CDK_EXCHANGE_URL = GIFT_DOMAIN
			+ "?ct=cdk&ac=exchange";

	/* 充值相关链接 */
	final public static String PLACE_ORDER_URL = PAY_DOMAIN + "?ac=sdkOrder";

	/**
	 * Order placement and order notification go to the payment prefix with only an ac parameter,
	 * while the order-state query below goes to the login prefix with ct=extend.
	 */
	final public static String NOTIFY_ORDER_URL = PAY_DOMAIN
			+ "?ac=sdkResponse";

	final public static String QUERY_PAY_ORDER_STATUS = LOGIN_DOMAIN
			+ "?ct=extend&ac=orderState";

	/* 查询商品列表 */
	final public static String QUERY_ITEM_URL = PAY_DOMAIN + "?ac=productList";

	/* 游戏更新接口 */
	final public static String UPDATE_APK_URL = UPDATE_DOMAIN
			+ "?ct=sdkDownload&ac=isForceUpdate";

	/* 用户协议 */
	final public static String TERMS_URL = LOGIN_DOMAIN + "?ct=user&ac=protocol";

	/* 实名制状态查询 */
	final public static String QUERY_REALNAME_STATE_URL = LOGIN_DOMAIN
			+ "?ct=extend&ac=realname_state";

	/**
	 * Carries only ct=crash and no ac parameter, unlike the other endpoints on the login prefix.
	 */
	final public static String UPLOAD_CRASH_INFO_URL = LOGIN_DOMAIN + "?ct=crash";

	/**
	 * Not final and not built from any service prefix, so it can be reassigned at runtime.
	 */
	public static String WX_URL = "https://mpwx.wxcode.example/code/unlimit";

	public static String WX_APPID_VAULE = "YOUR_WX_APPID";

	/*商品*/
	final public static String PRODUCT_NAME = "product_name";
	final public static String PRODUCT_PRICE = "price";
	final public static String PRODUCT_SUMMARY = "summary";
	
	final public static String PRODUCT = "product";
	final public static String PRODUCT_GOLD = "gold";
	
	/**
	 * WeChat field names, not final; _WX_CODE maps to the image field rather than a field named
	 * code.
	 */
	public static String _WX_APPID = "appid";
	public static String _WX_SCENE = "scene";
	public static String _WX_CODE = "image";

	/**
	 * Bare host with no scheme; the scheme is held separately in NET_PROTO.
	 */
	final public static String MAIN_DOMAIN = "gamesdk.example";

	// 协议头
	final public static String NET_PROTO = "https://";

	/* 网络请求参数相关 */

	final public static String _GAME_ID = "gameid";
	/**
	 * Each value is the literal parameter key, so editing one changes the key string that every
	 * user of the constant sends or reads.
	 */
	final public static String _PLATFORM = "platform";
	final public static String _CHANNEL = "channel";
	final public static String _VERIFY = "verify";
	final public static String _IMEI = "imei";
	final public static String _NETWORK_TYPE = "networktype";
	final public static String _PACKAGE_NAME = "packagename";
	final public static String _PACKAGE_SIZE = "packagesize";
	final public static String _SDK_VERSION = "sdkversion";
	final public static String _APP_VERSION = "appversion";
	final public static String _DEVICE_ID = "deviceid";
	final public static String _TOKEN = "token";
	final public static String _USERNAME = "username";
	final public static String _PASSWORD = "password";
	final public static String _CNO = "cno";
	final public static String _PRODUCT_ID = "productid";
	final public static String _MONEY = "money";
	final public static String _SIGN = "sign";
	final public static String _VSIGN = "vsign";
	final public static String _BRAND = "brand";
	final public static String _OPERATORS = "operators";
	final public static String _USERTYPE = "usertype";
	final public static String _MAC = "mac";
	final public static String _IDCARDNUM = "idcardnum";
	final public static String _FULLNAME = "fullname";
	final public static String _CDK = "cdk";
	final public static String _PAYDATA = "paydata";
	final public static String _DATA = "data";
	final public static String _PAYCODE = "paycode";
	final public static String _PAY_TYPE = "paytype";
	final public static String _OPENTYPE = "opentype";
	final public static String _OPENID = "openid";
	final public static String _RECEIPTDATA = "receiptdata";
	final public static String _NOTIFY_URL = "notifyurl";
	final public static String _ROLE_ID = "roleid";
	final public static String _EXTRA_DATA = "extradata";
	final public static String _SERVER_ID = "serverid";
	final public static String _ROLE_LEVEL = "rolelevel";
	final public static String _ROLE_NAME = "rolename";
	final public static String _RID = "rid";
	final public static String _URL = "url";
	final public static String _AD_ID = "adid";

	/**
	 * _TITLE and _TYPE hold the same strings as _MESSAGE_TITLE and _MESSAGE_TYPE, so either
	 * constant matches the same field.
	 */
	final public static String _TIME = "time";
	final public static String _TITLE = "title";
	final public static String _TYPE = "type";
	final public static String _CODE = "code";
	final public static String _ISNEW = "isnew";
	final public static String _LANG = "lang";
	final public static String _OS = "os";
	final public static String _OS_VERSION = "osversion";

	//app列表
	final public static String _APP_LIST = "app_list";
	
	final public static String _ISRT = "isrt";
	final public static String _STATE = "state";

	final public static String _CDK_DETAIL = "cdk_detail";
	final public static String _GIFT_DETAIL = "gift_detail";
	final public static String _GIFT_LIST = "gift_list";

	public static final String _PHONE = "phone";
	public static final String _ANDROID_ID = "android_id";
	public static final String _OAID = "oaid";

	public static final String _UID = "uid";
	
	final public static String _GAME_CNO = "gamecno";
	
	/**
	 * R2_PAY_TYPE_ALI has the same value that MrPayChannelMap.getChannel returns for pay type "2".
	 */
	final public static String R2_PAY_TYPE_ALI = "alipay";
	final public static String R2_PAY_TYPE_UNION = "unionpay";
	final public static String R2_PAY_TYPE_WECHAT = "wechatpay";

	//SDK版本号
	public final static String SDK_VERSION = "v2.0.1";

	/*礼包相关*/
	final public static String _GIFT_NAME = "gift_name";
	final public static String _GIFT_ID = "gift_id";
	final public static String _CDK_NAME = "cdk_name";
	final public static String _CDK_IS_EXCHANGE = "is_exchange";
	final public static String _CDK_START_TIME = "start_time";
	final public static String _CDK_END_TIME = "end_time";
	final public static String _GIFT_IS_GET = "is_get";
	final public static String _WAREHOUSE_LIST = "warehouse_list";
	final public static String _HAS_NEW_GIFT = "has_new_gift";
	public static final String _PRODUCT_IDS = "productids";
}
