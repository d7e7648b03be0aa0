/*
 * Picks the directory path for cached game resources, preferring external storage.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储目录工具
 */
public class StorageHelper {

    /**
     * The app's private cache directory on external storage, which needs no permission; the
     * internal cache directory when external storage is not mounted. Never null and without a
     * trailing slash, since callers append "/lRes/".
     */
    public static String getSDCardPrivateCacheDir(Context context) {
        File dir = null;
        // getExternalCacheDir can return null even when storage is mounted, and the check below
        // then falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
