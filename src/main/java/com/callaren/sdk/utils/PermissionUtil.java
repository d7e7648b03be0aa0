/*
 * Checks a runtime permission through ContextCompat, logs whether it is denied or granted, and
 * returns true only when it is granted. A null or empty permission name returns false without any
 * check. isExternalPermissionGranted fixes the name to external-storage write, which
 * SdCardFileHelper checks before each file access.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class PermissionUtil {

    public static boolean isPermissionGranted(Context context,String permission) {
        if (TextUtils.isEmpty(permission)) { return false; }
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        if(PackageManager.PERMISSION_DENIED == permissionCheck){
            MrLogger.d(permission + "is denied");
        }else if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            MrLogger.d(permission + "is granted");
        }
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalPermissionGranted(Context context){
        return isPermissionGranted(context,"android.permission.WRITE_EXTERNAL_STORAGE");
    }

}
