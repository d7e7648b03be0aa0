/*
 * Stand-in for the MSA (Mobile Security Alliance) OAID SDK's entry point
 * com.bun.miitmdid.core.MdidSdkHelper (early layout, core + supplier packages), a vendor
 * download that no public registry serves. Only the members the app's code calls are declared.
 *
 * There is no device identifier service behind this stand-in, so every device answers
 * "device not supported" (1008612) and the listener is never called, as the real SDK does
 * when it cannot serve the device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";

    /**
     * Result code of {@link #InitSdk}: the device is not supported.
     */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * How many times {@link #InitSdk} was called, for a run or test to read.
     */
    public static volatile int initSdkCalls = 0;

    /**
     * The listener given to the last {@link #InitSdk} call; it is kept but never called.
     */
    public static volatile IIdentifierListener lastListener;

    /**
     * Asks for the device identifiers.
     *
     * @return 1008612 (device not supported): no identifier is delivered to the listener
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // The context is not read in this stub, while the real SDK uses it to reach the device's
        // identifier service.
        synchronized (MdidSdkHelper.class) {
            initSdkCalls++;
            lastListener = listener;
        }
        Log.i(TAG, "InitSdk called, isLogOn=" + isLogOn + ": device not supported");
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
