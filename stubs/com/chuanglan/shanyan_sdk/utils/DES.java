/*
 * Stand-in for the one-key login SDK's DES helper com.chuanglan.shanyan_sdk.utils.DES, a vendor
 * download that no public registry serves. Only decryptDES is declared (MrGetphonePresent reaches
 * it by reflection, on an instance made with the no-argument constructor).
 *
 * The format is the one the stand-in server (stubs/server, api.253.com) writes the phone number in:
 * DES/ECB/PKCS5Padding, the key being the first 8 bytes of the key text (UTF-8), the cipher text
 * written as lower-case hex.
 */
package com.chuanglan.shanyan_sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    /** The clear text of hex cipher text; throws if the key or the text do not fit. */
    public static String decryptDES(String text, String key) throws Exception {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
