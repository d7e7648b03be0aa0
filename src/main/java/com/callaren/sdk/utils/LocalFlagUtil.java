/*
 * Stores small string values under a name, encrypted on disk in two places. One copy goes to the
 * app's own file storage and the other to an SD card path built from MrConstants.PATH_PREFIX and
 * the package name. Both copies use the MD5 hex of the name as file name and hold the Base64
 * ciphertext from LocalDataProtection. getFlag prefers the app copy and writes whichever copy it
 * found to the other location, so a value lost from one place is restored on the next read.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;

import java.io.File;

public class LocalFlagUtil {
    /**
     * The two writes are independent: if one copy fails to save, that is only logged and the other
     * write still runs.
     */
    public static void saveFlag(Context context, String flag, String content) {
        String digestFileName = MessageDigestHelper.MD5_DIGEST_HEX(flag);
        String filename = MrConstants.PATH_PREFIX + context.getPackageName() + File.separator + digestFileName;

        MrLogger.d("LocalFlagUtil saveFlag() is called");

        LocalDataProtection protection = new LocalDataProtection();
        String encryptedContent = protection.encrypt_base64(content);

        if (AppFileHelper.saveContent(context, digestFileName, encryptedContent)) {
            MrLogger.d("save local login flag to app file successfully");
        } else {
            MrLogger.d("save local login flag to app file failed");
        }

        if (SdCardFileHelper.saveContent(context, filename, encryptedContent)) {
            MrLogger.d("save local login flag to sd card file successfully");
        } else {
            MrLogger.d("save local login flag to sd card file failed");
        }
    }

    public static String getFlag(Context context, String flag) {
        String digestFileName = MessageDigestHelper.MD5_DIGEST_HEX(flag);
        String filename = MrConstants.PATH_PREFIX + context.getPackageName() + File.separator + digestFileName;

        MrLogger.d("LocalFlagUtil getFlag() is called");

        String flagContent = AppFileHelper.getContent(context, digestFileName);
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty app file falls back to
        // the SD card copy.
        if (TextUtils.isEmpty(flagContent)) {
            MrLogger.e("not get the local flag form the app file");
            flagContent = SdCardFileHelper.getContent(context, filename);
            if (TextUtils.isEmpty(flagContent)) {
                MrLogger.e("not get the local flag from the sd card file");
            } else {
                MrLogger.d("save the local flag from the sd card file");
                // The ciphertext is copied as it is, without decrypting, so both copies stay
                // byte-for-byte identical.
                AppFileHelper.saveContent(context, digestFileName, flagContent);
            }
        } else {
            MrLogger.d("get the activate login flag from the app file");
            SdCardFileHelper.saveContent(context, filename, flagContent);
        }
        // Returns the decrypted value, or null if decryption fails. When neither copy exists, it
        // returns the empty or null content unchanged.
        if (TextUtils.isEmpty(flagContent) == false) {
            LocalDataProtection protection = new LocalDataProtection();
            return protection.decrypt_base64(flagContent);
        }

        return flagContent;
    }
}
