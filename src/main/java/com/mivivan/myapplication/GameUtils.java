/*
 * Static helpers for an Android game shell. They cover debug logging and toasts, reading settings
 * from the manifest and an assets properties file into Gloable.appinfo, building a device ID with
 * fallbacks, three SharedPreferences stores, wiping cached resources after an app upgrade, form or
 * JSON POST requests with retries, deciding whether a URL stays in the game view, and MD5 request
 * signing. readAppInfo must fill Gloable.appinfo before isGameOrigin runs, because that method
 * reads the game URL from it. updateAppDelRes chains getAppVersion, diffVersion, clearCodeAndData,
 * clearLocalCache and the version store.
 */
package com.mivivan.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mivivan.myapplication.KView.StorageHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class GameUtils {

	/**
	 * Joins every piece into one message and logs it at error level under the tag "csSdkLog", only
	 * while Gloable.debug is true; a call with no arguments logs nothing.
	 */
	public static void log(String... msg) {
		if (Gloable.debug) {
			if (msg.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (String m : msg) {
					sb.append(m);
				}
				Log.e("csSdkLog", sb.toString());
			}
		}
	}

	/**
	 * The context is cast to Activity, so it must be one; the pieces are joined on the UI thread
	 * and shown as one long toast.
	 */
	public static void printToast(final Context context, final String... msg) {
		if (context == null) {
			return;
		}
		if (msg.length > 0) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StringBuilder sb = new StringBuilder();
					for (String m : msg) {
						sb.append(m);
					}
					Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Returns the manifest meta-data string for key, or null when the package lookup fails or the
	 * key is missing.
	 */
	public static String readMetaDataFromApplication(Context context, String key) {
		String value = null;
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != info && info.metaData != null) {
			value = info.metaData.getString(key);
		}
		return value;
	}

	/**
	 * Loads a properties file from assets and copies each key and value, both trimmed, into
	 * Gloable.appinfo; a missing file or bad content is only logged, and keys copied before the
	 * failure stay.
	 */
	public static void readAppInfo(Context context, String fileName) {
		AssetManager assetManager = context.getAssets();
		try (InputStream input = assetManager.open(fileName)) {
			Properties properties = new Properties();
			properties.load(input);
			Map result = new HashMap(properties);
			if (result == null || result.isEmpty()) {
				return;
			}
			for (Object o : result.keySet()) {
				String key = (String) o;
				Gloable.appinfo.put(key.trim(), ((String) result.get(key)).trim());
			}
		} catch (Exception e) {
			GameUtils.log("解析Appinfo.properties  exception:");
		}
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceID(Context context) {
		String deviceId = "";
		// The telephony ID is tried only below API 28. A null or empty result, or a refusal without
		// READ_PHONE_STATE (API 23 to 27), falls through to the next source.
		if (Build.VERSION.SDK_INT < 28) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				try {
					deviceId = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					deviceId = "";
				}
				if (deviceId != null && !deviceId.isEmpty()) {
					return deviceId;
				}
			}
		}
		// getUuid returns "0" on API 26+ without READ_PHONE_STATE; that is no ID, so the Android ID
		// is used then.
		deviceId = getUuid(context);
		// "0" is the value getUuid returns when the permission is missing on API 26 and later.
		if (deviceId != null && !deviceId.isEmpty() && !"0".equals(deviceId)) {
			return deviceId;
		}
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId != null && !deviceId.isEmpty()) {
			return deviceId;
		}
		// Empty only when the telephony ID, the hardware UUID and the Android ID all come back
		// empty.
		return "";
	}

	/**
	 * 获取当前语言编码，中文区分简体(cn)与繁体(tw)
	 *
	 * @param context 上下文
	 * @return 当前语言编码
	 */
	public static String getLocalLanguage(Context context) {
		String country;
		String lang;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
			lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
		} else {
			country = context.getResources().getConfiguration().locale.getCountry();
			lang = context.getResources().getConfiguration().locale.getLanguage();
		}
		// Examples: zh with TW gives "tw", zh with CN gives "cn", and en with US gives "en";
		// non-Chinese languages return the bare language code.
		if (lang.contains("zh")) {
			if (country.contains("HK") || country.contains("TW") || country.contains("MO")) {
				return "tw";
			}
			return "cn";
		}
		return lang;
	}

	public static String getUuid(Context mContext) {
		// android 系统组件定制商
		String BOARD = Build.BOARD;
		// Each Build field adds one digit, its length mod 10; for example BRAND "samsung" (7
		// letters) adds 7 and a 12-letter manufacturer adds 2.
		int sBOARD = BOARD.length() % 10;
		// android 系统定制商
		String BRAND = Build.BRAND;
		int sBRAND = BRAND.length() % 10;
		// cpu指令集
		String CPU_ABI = Build.CPU_ABI;
		int sCPU_ABI = CPU_ABI.length() % 10;
		// 设备参数
		String DEVICE = Build.DEVICE;
		int sDEVICE = DEVICE.length() % 10;
		// 显示屏参数
		String DISPLAY = Build.DISPLAY;
		int sDISPLAY = DISPLAY.length() % 10;
		// 编译主机名
		String HOST = Build.HOST;
		int sHOST = HOST.length() % 10;
		// 硬件识别码
		String ID = Build.ID;
		int sID = ID.length() % 10;
		// 硬件制造商
		String MANUFACTURER = Build.MANUFACTURER;
		int sMANUFACTURER = MANUFACTURER.length() % 10;
		// 型号
		String MODEL = Build.MODEL;
		int sMODEL = MODEL.length() % 10;
		// 产品名
		String PRODUCT = Build.PRODUCT;
		int sPRODUCT = PRODUCT.length() % 10;
		// 描述build的标签
		String TAGS = Build.TAGS;
		int sTAGS = TAGS.length() % 10;
		// builder类型
		String TYPE = Build.TYPE;
		int sTYPE = TYPE.length() % 10;
		// USER
		String USER = Build.USER;
		int sUSER = USER.length() % 10;
		// "35" plus the thirteen digits gives a 15-character string; its hashCode becomes the
		// UUID's high 64 bits.
		String m_szDevIDShort = "35" + sBOARD + sBRAND + sCPU_ABI + sDEVICE + sDISPLAY + sHOST + sID + sMANUFACTURER + sMODEL + sPRODUCT + sTAGS + sTYPE + sUSER;
		try {
			String serial;
			/*如果Android版本大于等于26（8.0），需检查读取硬件序列号权限*/
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//检查读取手机状态的权限是否已授予
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					// "0" signals no permission; getDeviceID then falls back to the Android ID.
					return "0";
				}
				//获取硬件序列号
				serial = Build.getSerial();
			} else {
				serial = Build.SERIAL;
			}
			//使用硬件信息拼凑出来的15位号码
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			//硬件获取失败则采取默认方案
			return new UUID(m_szDevIDShort.hashCode(), "serial".hashCode()).toString();
		}
	}

	/**
	 * Stores the password as the value under the user name key in the "CSJSSharedPreferences"
	 * file; getSharedPreferencesData returns "" for an unknown name.
	 */
	public static void setSharedPreferencesData(Context context, String userName, String password) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("CSJSSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(userName, password);
		editor.apply();
		editor.commit();
	}

	public static String getSharedPreferencesData(Context context, String userName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("CSJSSharedPreferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString(userName, "");
	}

	/**
	 * The "csjsgamever" file holds data that clearCodeAndData wipes whenever updateAppDelRes sees
	 * an app upgrade.
	 */
	public static void setCodeAndData(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedData = sharedPreferences.edit();

		sharedData.putString(key, value);
		sharedData.apply();
		sharedData.commit();
	}

	public static String getCodeAndData(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	public static void clearCodeAndData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("csjsgamever", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedData = sharedPreferences.edit();
		sharedData.clear();
		sharedData.apply();
		sharedData.commit();
	}

	/**
	 * The "appVersion" file keeps the last seen app version under the key "appVer", written and
	 * read by updateAppDelRes.
	 */
	public static void saveLoacalVersion(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedData = sharedPreferences.edit();

		sharedData.putString(key, value);
		sharedData.apply();
		sharedData.commit();
	}

	public static String getLoacalVersion(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("appVersion", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Example: stored "1.0.3" and installed "1.1.0" make diffVersion true, so the game data and
	 * the lRes cache folder are removed and "1.1.0" is saved. An installed version lower than or
	 * equal to the stored one changes nothing.
	 */
	public static void updateAppDelRes(Context context) {
		String appVer = getAppVersion(context);
		String localVer = GameUtils.getLoacalVersion(context, "appVer");
		if (localVer != null && !localVer.isEmpty()) {
			if (diffVersion(localVer, appVer)) {
				clearCodeAndData(context);
				//app版本高于本地保存的版本时，清除本地数据并删除缓存文件
				String localResDir = StorageHelper.getSDCardPrivateCacheDir(context) + "/lRes/";
				File filepath = new File(localResDir);
				clearLocalCache(filepath);
				saveLoacalVersion(context, "appVer", appVer);
			}
		} else {
			//首次登陆游戏时，保存版本到本地
			saveLoacalVersion(context, "appVer", appVer);
		}
	}

	/**
	 * Deletes files first and subfolders by recursion, then the now empty folder; a plain file
	 * passed in directly is left alone.
	 */
	public static void clearLocalCache(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File subFile : files) {
					if (subFile.isFile()) {
						subFile.delete(); //删除所有文件
					} else if (subFile.isDirectory()) {
						clearLocalCache(subFile); //递归的方式删除文件夹
					}
				}
				file.delete();
			}
		}
	}

	/**
	 * Compares the shared positions from the left; the first one that differs decides. For
	 * example, old "1.2" and new "1.3" gives true, old "2.0" and new "1.5" gives false, and equal
	 * strings give false. Each part must parse as an int, or a NumberFormatException escapes.
	 */
	public static boolean diffVersion(String oldVersion, String newVersion) {
		if (oldVersion != null && newVersion != null) {
			String[] newParts = newVersion.split("\\.");
			String[] oldParts = oldVersion.split("\\.");
			int min = Math.min(newParts.length, oldParts.length);
			for (int i = 0; i < min; i++) {
				if (Integer.parseInt(newParts[i]) > Integer.parseInt(oldParts[i])) {
					return true;
				}
				if (Integer.parseInt(newParts[i]) < Integer.parseInt(oldParts[i])) {
					return false;
				}
			}

			// When the new version has more parts, only its last part is checked: "1.2" against
			// "1.2.3" gives true, against "1.2.0" gives false.
			if (newParts.length > oldParts.length) {
				if (Integer.parseInt(newParts[newParts.length - 1]) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 发送post请求，请求异常或服务器返回500时重试，最多请求deepNumber次
	 */
	public static String sendPost(String urls, TreeMap<String, String> params,
	                              int deepNumber, String postType) {
		// Each call uses one attempt from deepNumber, and every retry passes the smaller count on.
		// With deepNumber 3 there are at most three requests before null comes back.
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		if (deepNumber < 1) {
			return null;
		}
		--deepNumber;
		String sendParams = "";
		// TreeMap keeps the keys sorted, so the form body is always key-ordered. Only values are
		// URL-encoded. If encoding fails, that pair is dropped but its "&" is still added.
		if ("form".equals(postType)) {
			Set<Map.Entry<String, String>> param = params.entrySet();
			for (Iterator<Map.Entry<String, String>> iter = param.iterator(); iter
					.hasNext(); ) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					sendParams += key + "=" + URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
				}
				if (iter.hasNext()) {
					sendParams += "&";
				}
			}
		} else if ("json".equals(postType)) {
			JSONObject jo = new JSONObject(params);
			sendParams = jo.toString();
		}

		log("post_request_param: " + sendParams);
		String response = "";
		try {
			URL url = new URL(urls);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			if ("form".equals(postType)) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			} else if ("json".equals(postType)) {
				connection.setRequestProperty("Content-Type",
						"application/json");
			}
			connection.connect();

			OutputStreamWriter out = new OutputStreamWriter(
					connection.getOutputStream(), "utf-8");
			out.write(sendParams);
			out.flush();
			out.close();
			// A status other than 200 or 500 is not retried and returns the empty string.
			if (connection.getResponseCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					response += line;
				}
				reader.close();
			} else if (connection.getResponseCode() == 500) {
				// The retry runs before this call's finally block, so the outer connection is
				// closed only after the nested attempts return.
				return sendPost(urls, params, deepNumber, postType);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return sendPost(urls, params, deepNumber, postType);
		} catch (ProtocolException e) {
			e.printStackTrace();
			return sendPost(urls, params, deepNumber, postType);
		} catch (IOException e) {
			e.printStackTrace();
			return sendPost(urls, params, deepNumber, postType);
		} catch (Exception e) {
			e.printStackTrace();
			return sendPost(urls, params, deepNumber, postType);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * 获取当前app的版本号
	 */
	public static String getAppVersion(Context context) {
		String appVersionName = "";
		try {
			// 获取packagemanager的实例
			// getPackageName()是当前应用的包名，0代表不获取额外信息
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		}

		return appVersionName;
	}


	/**
	 * False for a null context or when there is no active network; otherwise reports whether the
	 * active network is available.
	 */
	public static boolean systemNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 与 gameUrl 同源（协议、主机和端口都相同）的地址才在游戏视图内打开。
	 */
	public static boolean isGameOrigin(String url) {
		// Authorities are compared as written, so "a.com" and "a.com:443" count as different
		// origins.
		Uri game = Uri.parse(Gloable.appinfo.get(Gloable.GAME_URL));
		Uri target = Uri.parse(url);
		return game.getScheme().equalsIgnoreCase(target.getScheme())
				&& game.getAuthority().equalsIgnoreCase(target.getAuthority());
	}

	/**
	 * 游戏以外的地址交给系统浏览器或能处理它的应用；没有应用能处理时不打开。
	 */
	public static void openOutside(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			log("no app opens " + url);
		}
	}

	// 根据VALUE查找KEY
	public static String getKey(Map<String, String> map, String value) {
		// Scans every entry, so when several keys share the value, the last one in the map's
		// iteration order is returned; "" when none matches.
		String key = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				key = entry.getKey();
			}
		}
		return key;
	}

	/**
	 * 生成  MD5(k1=v1&k2=v2&...&key)字符串
	 */
	public static String generateMd5(TreeMap<String, String> paramMap, String key) {
		// 对参数按key进行字典序排序，拼接成:
		// k1=v1&k2=v2...&key
		String sortss = SortSplicingStr(paramMap) + "&" + key;
		// 计算md5
		return encryptMd5(sortss);
	}

	//取第一个'-'之后的版本字符串
	public static String getDataVerByChars(String dataVer) {
		// With no '-' indexOf gives -1, so the whole string is returned; "v-1.2-3" gives "1.2-3".
		return dataVer.substring(dataVer.indexOf("-") + 1);
	}

	/**
	 * 对map中的参数进行字典序排序，拼接为k1=v1&k2=v2的字符串
	 */
	public static String SortSplicingStr(TreeMap<String, String> map) {
		// Values go in unencoded, unlike the form body in sendPost, so the signed text can differ
		// from the sent body when values hold reserved characters.
		StringBuffer stringBuffer = new StringBuffer();
		Set<Map.Entry<String, String>> set = map.entrySet();
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			stringBuffer.append(entry.getKey());
			stringBuffer.append("=");
			stringBuffer.append(entry.getValue());
			if (iterator.hasNext()) {
				stringBuffer.append("&");
			}
		}
		return stringBuffer.toString();
	}

	// md5加密
	public static final String encryptMd5(String str) {
		// 构造十六进制用到的字符数组
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// 得到该字符串的字节数组
			byte[] strTemp = str.getBytes();
			// 得到消息摘要算法的MessageDigest对象
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			// 更新摘要
			mdTemp.update(strTemp);
			// 生成摘要字节
			byte[] md = mdTemp.digest();
			// MD5 yields 16 bytes, so the result is 32 lowercase hex characters.
			int j = md.length;
			char resultsignstr[] = new char[j * 2];
			int k = -1;
			for (int i = 0; i < j; i++) {
				// The shift binds before the mask, so a sign-extended byte still yields one
				// nibble: 0xA3 gives 'a' then '3'.
				byte byte0 = md[i];
				// 取hex的高位，并转成字符
				resultsignstr[++k] = hexDigits[byte0 >>> 4 & 0xf];
				// 取hex的低位，并转成字符
				resultsignstr[++k] = hexDigits[byte0 & 0xf];
			}
			return new String(resultsignstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if the digest cannot be created; callers then get null instead of a hash.
		return null;
	}
}
