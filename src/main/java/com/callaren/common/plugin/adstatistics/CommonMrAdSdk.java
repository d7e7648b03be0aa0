/*
 * Picks one ad-statistics backend at runtime, using the class name that MetadataHelper supplies,
 * builds it by reflection and forwards each tracking call to it. init must run first. Until it
 * succeeds, isInit stays false and every forwarding method returns without doing anything, so a
 * missing name or an unknown class disables tracking without throwing. The instance is a
 * process-wide singleton created on first use.
 */
package com.callaren.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.callaren.common.api.AdApi;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrLogger;

public class CommonMrAdSdk {

    private static final String MRGDTACTIONSDK = "MrGDTActionSDK";
    private static final String ADTENCENTSDK = "AdTencentSDK";

    /**
     * Set by init and read only while isInit is true, so the forwarding methods never reach it
     * while it is null.
     */
    private AdApi adApi;
    private boolean isInit;


    private static CommonMrAdSdk SINGLETON;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static CommonMrAdSdk getInstance() {
        if (SINGLETON == null) {
            synchronized (CommonMrAdSdk.class) {
                if (SINGLETON == null) {
                    SINGLETON = new CommonMrAdSdk();
                }
            }
        }
        return SINGLETON;
    }

    private CommonMrAdSdk() {
    }

    /**
     * Calling init again replaces the backend and sets it up anew; if that fails, isInit goes back
     * to false and every later call becomes a no-op. An empty name from metadata stops at the
     * first check, and a name with no matching class in this package stops at the null check.
     */
    public void init(Context context) {
        String className = MetadataHelper.getMrAdSdkName(context);
        if (TextUtils.isEmpty(className)) {
            isInit = false;
            return;
        }
        adApi = getAdApi(className);

        if (adApi == null) {
            isInit = false;
            return;
        }

        adApi.init(context);
        isInit = true;

    }

    public void activateApp(Activity activity) {
        if (!isInit) {
            return;
        }
        adApi.activateApp(activity);
    }

    public void startApp(Activity activity) {
        if (!isInit) {
            return;
        }
        adApi.startApp(activity);
    }

    public void registerEvent(Activity activity) {
        if (!isInit) {
            return;
        }
        adApi.registerEvent(activity);
    }

    public void payEvent(Activity activity, String payInfo) {
        if (!isInit) {
            return;
        }
        adApi.payEvent(activity, payInfo);
    }

    public void setUserUniqueID(String userId) {
        if (!isInit) {
            return;
        }
        adApi.setUserUniqueID(userId);
    }

    /**
     * Lifecycle calls are forwarded too, and each backend decides whether they do anything.
     */
    public void onResume(Activity activity) {
        if (!isInit) {
            return;
        }
        adApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (!isInit) {
            return;
        }
        adApi.onPause(activity);
    }

    /**
     * Resolves the name inside this package. For example, "TouTiaoActionSDK" becomes
     * com.callaren.common.plugin.adstatistics.TouTiaoActionSDK. The class needs a public no-arg
     * constructor and must implement AdApi. Lookup and construction failures are logged and give
     * null.
     */
    private <T extends AdApi> T getAdApi(String className) {
        Class clazz = null;
        T t = null;

        String disClassName = "com.callaren.common.plugin.adstatistics." + className;

        try {
            clazz = Class.forName(disClassName);
            t = (T) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            MrLogger.d(e.getMessage());
        } catch (IllegalAccessException e) {
            MrLogger.d(e.getMessage());
        } catch (InstantiationException e) {
            MrLogger.d(e.getMessage());
        }
        // If forName failed, clazz is null; if construction failed, t is still null. Both paths
        // therefore give null, and init treats them the same way.
        if (clazz == null) {
            return null;
        }

        return t;
    }
}
