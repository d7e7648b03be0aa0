/*
 * Encrypts and decrypts byte arrays and strings with AES under a key fixed in the class. The
 * constructor builds two Cipher objects once, and every later call reuses them. The string methods
 * wrap the byte methods: encrypt_base64 encrypts the UTF-8 bytes and emits Base64 without line
 * breaks, and decrypt_base64 reverses those steps. Every failure, from setup to a bad padding, is
 * caught and reported as a null result.
 */
package com.callaren.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalDataProtection {
    private final String key = "YOUR_AES_KEY_16B";

    private SecretKeySpec skeySpec;
    private Cipher encrypt;
    private Cipher decrypt;

    public LocalDataProtection() {
        init();
    }

    /**
     * If any step here throws, the exception is only printed and the remaining cipher fields stay
     * null. Later encrypt or decrypt calls then fail inside their try blocks and return null.
     */
    private void init() {
        try {
            byte[] raw = key.getBytes("ASCII");
            skeySpec = new SecretKeySpec(raw, "AES");

            //get cipher instance for encryption
            encrypt = Cipher.getInstance("AES");
            encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);

            //get cipher instance for decryption
            decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] input) {
        byte[] encrypted = null;
        try {
            // Empty input returns null rather than an empty ciphertext, so callers cannot tell it
            // apart from a failure.
            if (input == null || input.length <= 0) {
                return null;
            }
            encrypted = encrypt.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public byte[] decrypt(byte[] input, int offset, int length) {
        byte[] decrypted = null;
        // Only length is checked here. An offset or length outside input makes doFinal throw,
        // which is caught and yields null.
        if (input == null || length <= 0) {
            return null;
        }

        try {
            decrypted = decrypt.doFinal(input, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public String encrypt_base64(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] encrypted = encrypt(text.getBytes("utf-8"));
            // A null from encrypt, for empty text or a cipher failure, is passed on as null
            // instead of an empty Base64 string.
            if (encrypted == null || encrypted.length <= 0) {
                return null;
            }
            String base64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);

            return base64;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String decrypt_base64(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the
            // catch below turns into null.
            byte[] encrypted = Base64.decode(text, Base64.NO_WRAP);
            byte[] decrypted = decrypt(encrypted, 0, encrypted.length);
            if (decrypted == null || decrypted.length <= 0) {
                return null;
            }
            String originalText = new String(decrypted, "utf-8");

            return originalText;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
