/*
 * Reads configuration values from the app's manifest meta-data. Most getters go through
 * getMetadataByName, which reads the application's meta-data bundle as strings and drops the first
 * character of each value; some turn that result into a flag or an int. The notch-screen checks
 * use getApplicationMetadataByName instead, which returns the raw typed value or a default, or
 * read the current activity's own meta-data. Every call repeats the lookup, and nothing is cached.
 */
package com.callaren.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class MetadataHelper {

    /**
     * Like the other plain getters below, returns the stored value without its first character, so
     * a manifest value "x123" comes back as "123".
     */
    public static String getMrAdId(Context context) {
        return getMetadataByName(context, "Mr_ADID");
    }

    public static String getMrPlatform(Context context) {
        return getMetadataByName(context, "Mr_PLATFORM");
    }

    public static String getMrGameId(Context context) {
        return getMetadataByName(context, "Mr_GAME_ID");
    }

    public static String getMrAdSdkName(Context context) {
        return getMetadataByName(context, "Mr_ADSDK_NAME");
    }

    /**
     * A missing or empty value gives 1. Otherwise the stripped text must be an integer, so a
     * stored "x5" yields 5; non-numeric text makes parseInt throw NumberFormatException to the
     * caller.
     */
    public static int getGdtPayWeights(Context context) {
        String sWeights = getMetadataByName(context, "GDT_PAY_WEIGHTS");
        if (TextUtils.isEmpty(sWeights) == false) {
            return Integer.parseInt(sWeights);
        }
        return 1;
    }

    public static String getMrShowCustomerService(Context context) {
        return getMetadataByName(context, "Mr_IS_SHOW_CS");
    }

    public static String isMobAnalySdkEnable(Context context) {
        return getMetadataByName(context, "Mr_IS_MOB_ENABLE");
    }

    public static String getMrQgskAppId(Context context) {
        return getMetadataByName(context, "Mr_QGSK_APP_ID");
    }

    public static String getGDTUserActionSetID(Context context) {
        return getMetadataByName(context, "GDT_USER_ACTION_SET_ID");
    }

    public static String getGDTAppSecretKey(Context context) {
        return getMetadataByName(context, "GDT_APP_SECRET_KEY");
    }

    public static String getOppoAppsecret(Context context) {
        return getMetadataByName(context, "OPPO_APP_SECRET");
    }

    public static String getH5GameUrl(Context context) {
        return getMetadataByName(context, "H5_GAME_URL");
    }

    public static String getTouTiaoAppId(Context context) {
        return getMetadataByName(context, "TOU_TIAO_APP_ID");
    }

    public static String getShanYanAppId(Context context) {
        return getMetadataByName(context, "SHAN_YAN_APP_ID");
    }

    public static String getShanYanAppKey(Context context) {
        return getMetadataByName(context, "SHAN_YAN_APP_KEY");
    }

    /**
     * True only when the stripped value is exactly "1", so the manifest must hold one prefix
     * character followed by 1. Anything else, including a missing key, reads as false.
     */
    public static boolean isShanYanEnable(Context context) {
        String enable = getMetadataByName(context, "SHAN_YAN_ENABLE");
        return !TextUtils.isEmpty(enable) && enable.equals("1");
    }

    public static String getVivoAppId(Context context) {
        return getMetadataByName(context, "VIVO_APP_ID");
    }

    public static String getVivoCpId(Context context) {
        return getMetadataByName(context, "VIVO_CP_ID");
    }

    public static String getVIvoAppKey(Context context) {
        return getMetadataByName(context, "VIVO_APP_KEY");
    }

    public static String getBiliMerchantId(Context context) {
        return getMetadataByName(context, "BILI_MERCHANT_ID");
    }

    public static String getBiliServerId(Context context) {
        return getMetadataByName(context, "BILI_SERVER_ID");
    }

    public static String getBiliAppId(Context context) {
        return getMetadataByName(context, "BILI_APP_ID");
    }

    public static String getBiliAppKey(Context context) {
        return getMetadataByName(context, "BILI_APP_KEY");
    }

    public static String getUCAppId(Context context) {
        return getMetadataByName(context, "UC_APP_ID");
    }

    /**
     * Uses the same rule as isShanYanEnable: true only for a stored prefix character followed by
     * "1".
     */
    public static boolean isCloseSplashDialog(Context context) {
        String enable = getMetadataByName(context, "CLOSE_SPLASH_DIALOG");
        return !TextUtils.isEmpty(enable) && enable.equals("1");
    }

    /**
     * Uses the same "1" rule; a missing key means no automatic guest login.
     */
    public static boolean isAutoGuestLogin(Context context) {
        String enable = getMetadataByName(context, "AUTO_GUEST_LOGIN");
        return !TextUtils.isEmpty(enable) && enable.equals("1");
    }

    public static String getRenrenGameId(Context context) {
        return getMetadataByName(context, "RENREN_GAME_ID");
    }

    public static String getReYunAppKey(Context context) {
        return getMetadataByName(context, "REYUN_APP_KEY");
    }

    public static String getReYunChannelId(Context context) {
        return getMetadataByName(context, "REYUN_CHANNEL_ID");
    }

    /**
     * Uses the same "1" rule as the other flags; a missing key reads as false.
     */
    public static boolean isOaidEnable(Context context) {
        String enable = getMetadataByName(context, "IS_OAID_ENABLE");
        return !TextUtils.isEmpty(enable) && enable.equals("1");
    }

    /**
     * Returns null when context or name is missing or the app has no meta-data bundle. Returns ""
     * when the key is absent, holds a non-string value (Bundle.getString gives null for other
     * types) or the lookup throws.
     */
    private static String getMetadataByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String data = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }

            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return null;
            }

            final Bundle bundle = applicationInfo.metaData;
            if (null == bundle) {
                return null;
            }
            String bundleVal = bundle.getString(name);
            if (bundleVal == null) {
                return "";
            }

            // the stored value carries a one-character prefix that is stripped here
            String subStr = bundleVal.substring(1);
            return subStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Unlike getMetadataByName, returns the value untouched, without stripping a prefix. The cast
     * to T is unchecked, so defaultValue must match the type stored in the manifest: a mismatch is
     * not caught here and appears as a ClassCastException where the caller uses the result.
     */
    private static <T> T getApplicationMetadataByName(Context context, String name, T defaultValue) {
        if (context == null || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return defaultValue;
            }

            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return defaultValue;
            }

            final Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return defaultValue;
            }

            if (bundle != null && bundle.containsKey(name)) {
                return (T) bundle.get(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean isApplicationAdaptNotchScreen(Context context, String key) {
        return getApplicationMetadataByName(context, key, false);
    }

    /**
     * Reads the meta-data on this activity's own manifest entry, not the application's. If the
     * component cannot be found, the error is logged and false returned. A key with a non-boolean
     * value reads as false through getBoolean's default.
     */
    public static boolean isActivityAdaptNotchScreen(Activity activity, String key) {
        Bundle metaDataBundle = null;
        try {
            metaDataBundle = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }

        if (metaDataBundle != null && metaDataBundle.containsKey(key)) {
            return metaDataBundle.getBoolean(key);
        }

        return false;
    }

    /**
     * The application-level key is checked first, so an app-wide true applies to every activity;
     * only when it is not set does the activity's own entry decide.
     */
    public static boolean isAdaptHuaweiNotchScreen(Activity activity) {

        if (isApplicationAdaptNotchScreen(activity, "android.notch_support")) {
            return true;
        }

        if (isActivityAdaptNotchScreen(activity, "android.notch_support")) {
            return true;
        }
        return false;
    }

    public static boolean isPortraitAdaptXiaomiNotchScreen(Context context) {
        // The default "none" contains neither keyword, so a missing key returns false. A value
        // such as "portrait|landscape" passes both this check and the landscape one.
        String xiaomiAndroidPSupport = getApplicationMetadataByName(context, "notch.config", "none");
        if (xiaomiAndroidPSupport.contains("portrait")) {
            return true;
        }
        return false;
    }

    public static boolean isLandscapeAdaptXiaomiNotchScreen(Context context) {
        // The check uses contains, so any value that mentions "landscape" counts, whatever the
        // portrait check finds.
        String xiaomiAndroidPSupport = getApplicationMetadataByName(context, "notch.config", "none");
        if (xiaomiAndroidPSupport.contains("landscape")) {
            return true;
        }
        return false;
    }
}
