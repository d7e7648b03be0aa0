/*
 * Starts the ad statistics SDK once per process, when the application object is created.
 */
package com.callaren;

import android.app.Application;

import com.callaren.common.plugin.adstatistics.CommonMrAdSdk;

public class MrAdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CommonMrAdSdk.getInstance().init(this);
    }
}
