/*
 * Keeps a per-install device id and gathers device and install details. The id is encoded with
 * LocalDataProtection and kept in an app file and an SD card file. getDeviceId reads the app copy
 * first, falls back to the SD card and copies the found value to the other place. When both are
 * empty, it generates a UUID and stores it in both places. The remaining methods each query a
 * system service or interface on their own and share no state; several return a fallback such as
 * an empty string, "0" or a fixed default when the query fails.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * SDK deviceId的存储，以及设备信息的获取
 */
public class MrDeviceIdUtil {

	/**
	 * 保存或者更新 deviceId
	 * @param context
	 * @param deviceId
	 */
	public static void saveOrUpdateDeviceId(Context context, String deviceId) {
		MrLogger.d("MrDeviceIdUtil saveOrUpdateDeviceId() is called");
		// An empty or null id is ignored, so this method cannot overwrite stored copies with
		// nothing.
		if (!TextUtils.isEmpty(deviceId)) {
			String safeDeviceId = new LocalDataProtection().encrypt_base64(deviceId);	
			if (AppFileHelper.saveContent(context, MrConstants.getDeviceIdAppSaveFileName(), safeDeviceId)) {
				MrLogger.d("save device id to app file successfully");
			} else {
				MrLogger.d("save device id to app file failed");
			}
			if (SdCardFileHelper.saveContent(context, MrConstants.getDeviceIdSdCardSaveFilePath(context), safeDeviceId)) {
				MrLogger.d("save device id to sd card file successfully");
			} else {
				MrLogger.d("save device id to sd card file failed");
			}
		}
	}
	
	/**
	 * When neither file has content, a fresh UUID from UUIDFactory is saved to both places and
	 * returned, so the next call reads that same id back from the app file.
	 */
	public static String getDeviceId(Context context) {
		MrLogger.d("MrDeviceIdUtil getDeviceId() is called");
		String safeDeviceId = null;
		
		if (TextUtils.isEmpty(safeDeviceId = AppFileHelper.getContent(context, MrConstants.getDeviceIdAppSaveFileName()))) {
			MrLogger.e("not get the deviceId from the app file");
			if (TextUtils.isEmpty(safeDeviceId = SdCardFileHelper.getContent(context, MrConstants.getDeviceIdSdCardSaveFilePath(context)))) {
				MrLogger.e("not get the deviceId from the sd card file, so generate it");
			} else {
				MrLogger.d("get the deviceId from the sd card file");
				// Restores the app copy from the SD card copy, keeping it encoded.
				AppFileHelper.saveContent(context, MrConstants.getDeviceIdAppSaveFileName(), safeDeviceId);
			}
		} else {
			MrLogger.d("get the deviceId from the app file");
			// Refreshes the SD card copy from the app copy.
			SdCardFileHelper.saveContent(context, MrConstants.getDeviceIdSdCardSaveFilePath(context), safeDeviceId);
		}
		
		String deviceId;
		if (TextUtils.isEmpty(safeDeviceId)) {
			deviceId = UUIDFactory.generateUUID();
			// Goes through saveOrUpdateDeviceId, which encodes the plain id before writing it.
			saveOrUpdateDeviceId(context, deviceId);
		} else {
			deviceId = new LocalDataProtection().decrypt_base64(safeDeviceId);
		}
		
		return deviceId;
	}
	
	/**
	 * Clears both copies, so the next getDeviceId generates and stores a new id.
	 */
	public static void clearDeviceId(Context context) {
		MrLogger.d("MrDeviceIdUtil clearDeviceId() is called");
		AppFileHelper.clearContent(context, MrConstants.getDeviceIdAppSaveFileName());
		SdCardFileHelper.clearContent(context, MrConstants.getDeviceIdSdCardSaveFilePath(context));
	}

	public static String getPackageName(Context mContext) {
		return mContext.getPackageName();
	}
	
	public static String getOperator(Context mContext){
		try {
			TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telManager.getSimOperator();
			// The result is 4 both for an unlisted code and for a null operator string; for
			// example, "46001" gives "2". Any exception, such as a missing telephony service,
			// yields an empty string instead.
			int op = 4;
			if(operator!=null){
				if(operator.equals("46000")||operator.equals("46002")){
					op =1;
				}else if(operator.equals("46001")){
					op=2;
				}else if(operator.equals("46003")){
					op=3;
				}else{
					op=4;
				}
			}
			return String.valueOf(op);
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getImei(Context mContext){
		String ret = "";
		try {
			TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns whatever the telephony call gives, which may be null; an exception, for
			// example a SecurityException without the needed permission, leaves the empty string.
			ret = telManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getMac(Context mContext){
		// Default returned when no usable wlan0 address is found or enumeration throws.
		String macAddress = "02:00:00:00:00:00";
		try {
			Enumeration<NetworkInterface> networkInterfaces= NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				// Only the interface named wlan0 is used; if it has no hardware address, it is
				// skipped and the scan goes on.
				if (networkInterface.getName().equals("wlan0")) {
					byte[] macbyte = networkInterface.getHardwareAddress();
					if (macbyte == null || macbyte.length == 0) {
						continue;
					}
					StringBuilder strBuilder = new StringBuilder();
					for (byte b : macbyte) {
						// Each byte becomes two uppercase hex digits and a colon; for example,
						// bytes 0x0A and 0xFF give "0A:FF:" before the trailing colon is removed
						// below.
						strBuilder.append(String.format("%02X:", b));
					}
					if (strBuilder.length() > 0) {
						strBuilder.deleteCharAt(strBuilder.length() - 1);
					}
					macAddress = strBuilder.toString();
					return macAddress;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return macAddress;
	}
	
	public static String getPackageSize(Context context){
		String packageSizeStr = "0";
		// Stays 0 if the package is not found or any step throws, since the exception is
		// swallowed.
		int packageSize = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
			// Scans all installed applications for this package and takes the byte length of its
			// public source file; for example, a 5242880-byte file gives "5242880".
			List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for(int i=0; i<packageInfos.size(); i++) {  
                ApplicationInfo packageInfo = packageInfos.get(i);  
                if(packageInfo.packageName.equals(packageName)){  
                    String absoluteCodePath = packageInfo.publicSourceDir;  
                    File file = new File(absoluteCodePath);  
                    packageSize = (int) file.length();
                    break;
                } 
            } 
		} catch (Exception e) {
		}
		packageSizeStr = String.valueOf(packageSize);
		return packageSizeStr;
	}
	
	public static String getAndroidId(Context mContext) {
		String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Returns an empty string in place of a null or empty ANDROID_ID.
		return TextUtils.isEmpty(androidID) ? "" : androidID;
	}

	/**
	 * Collects display labels, not package names, of non-system apps plus system apps that have
	 * been updated; a label shared by two apps appears twice.
	 */
	public static List<String> getNonSystemApp(Context mContext) {
		List<String> nonSysApps = new ArrayList<String>();
		PackageManager pm = mContext.getPackageManager();
		//获得所有已安装应用的ApplicationInfo
		List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < installedApplications.size(); i++) {
			ApplicationInfo applicationInfo = installedApplications.get(i);
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
				String appName = pm.getApplicationLabel(applicationInfo).toString();
				nonSysApps.add(appName);
			}else if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				String appName = pm.getApplicationLabel(applicationInfo).toString();
				nonSysApps.add(appName);
			}
		}
		return nonSysApps;
	}
	
	public static boolean isWeixinAvilible(Context mContext) {
    // Scans all installed packages for one fixed package name and returns true on the first exact
    // match, or false when none matches or the list is null.
    final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
    if (pinfo != null) {
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equals("com.tencent.mm")) {
                return true;
            }
        }
    }
    return false;
	}
	
	/**
	 * 判断是否安装手机QQ
	 */
	public static boolean isQQClientAvailable(Context mContext) {
		// Runs the same exact-name scan as isWeixinAvilible for a different fixed package name.
		final PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
}
