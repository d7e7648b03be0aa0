/*
 * Computes MD5 and SHA1 digests of byte ranges or UTF-8 strings through
 * java.security.MessageDigest and renders them as lowercase hex. Every public method goes through
 * DIGEST, which first checks the range with checkInputs, and the hex variants then call
 * toHexString. Each step returns null instead of throwing, so a null result can mean empty input,
 * a bad range or an unavailable algorithm.
 */
package com.callaren.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestHelper {
    private static final String HASH_TYPE_MD5 = "MD5";
    private static final String HASH_TYPE_SHA1 = "SHA1";
    private static final char HEX_CHARS[] =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two chars, high nibble first. The byte is sign-extended into an int, so
     * masking with 0xF0 before the unsigned shift keeps only its own high nibble: byte -1 becomes
     * 0xFFFFFFFF, masks to 0xF0, shifts to 15 and yields "ff". Null or empty data yields null.
     */
    private static String toHexString(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        final int size = data.length;
        StringBuilder sb = new StringBuilder(size * 2);
        for (int i = 0; i < size; ++i) {
            final int b = data[i];
            sb.append(HEX_CHARS[(b & 0xF0) >>> 4]);
            sb.append(HEX_CHARS[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Accepts only a non-empty range that lies fully inside input. For a 10-byte array, offset 8
     * with length 2 ends at index 9 and passes, while length 3 ends at index 10 and fails.
     */
    public static boolean checkInputs(byte[] input, int offset, int length) {
        if (input == null || offset < 0 || length <= 0) {
            return false;
        }
        int inputlen = input.length;
        if (inputlen <= 0) {
            return false;
        }
        int maxi = inputlen - 1;
        if (offset > maxi) {
            return false;
        }
        int endOffset = offset + length - 1;
        if (endOffset > maxi) {
            return false;
        }
        return true;
    }

    /**
     * A new MessageDigest is created on each call, so calls share no state. If the installed
     * providers do not recognize hashType, the exception is printed and null returned.
     */
    private static byte[] DIGEST(byte[] input, int offset, int length, String hashType) {
        if (!checkInputs(input, offset, length)) {
            return null;
        }
        byte[] hashdata = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(hashType);
            messageDigest.update(input, offset, length);
            hashdata = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashdata;
    }

    /**
     * compute md5 hash of data bytes
     *
     * @param input  input data
     * @param offset input data offset
     * @param length input data length
     * @return md5 data bytes
     */
    public static byte[] MD5_DIGEST(byte[] input, int offset, int length) {
        return DIGEST(input, offset, length, HASH_TYPE_MD5);
    }

    /**
     * compute md5 hash in hex string format
     *
     * @param input  input data
     * @param offset input data offset
     * @param length input data length
     * @return md5 hash in hex string format
     */
    public static String MD5_DIGEST_HEX(byte[] input, int offset, int length) {
        byte[] digest = MD5_DIGEST(input, offset, length);
        return toHexString(digest);
    }

    /**
     * compute md5 hash in hex string format
     *
     * @param input input data string
     * @return md5 hash in hex string format
     */
    public static String MD5_DIGEST_HEX(String input) {
        // Null and "" both return null, so an empty string never reaches the digest.
        if (input == null || "".equals(input)) {
            return null;
        }
        try {
            byte[] data = input.getBytes("utf-8");
            // data.length is at least 1 because the string is non-empty, so the full range always
            // passes checkInputs.
            return MD5_DIGEST_HEX(data, 0, data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * compute sha1 hash of data bytes
     *
     * @param input  input data
     * @param offset input data offset
     * @param length input data length
     * @return sha1 data bytes
     */
    public static byte[] SHA1_DIGEST(byte[] input, int offset, int length) {
        return DIGEST(input, offset, length, HASH_TYPE_SHA1);
    }

    /**
     * compute sha1 hash in hex string format
     *
     * @param input  input data
     * @param offset input data offset
     * @param length input data length
     * @return sha1 hash in hex string format
     */
    public static String SHA1_DIGEST_HEX(byte[] input, int offset, int length) {
        byte[] digest = SHA1_DIGEST(input, offset, length);
        return toHexString(digest);
    }


    /**
     * compute sha1 hash in hex string format
     *
     * @param input input data string
     * @return sha1 hash in hex string format
     */
    public static String SHA1_DIGEST_HEX(String input) {
        // Follows the same null-or-empty rule as the MD5 string variant, but catches every
        // exception in a single handler.
        if (input == null || "".equals(input)) {
            return null;
        }
        try {
            byte[] data = input.getBytes("utf-8");
            return SHA1_DIGEST_HEX(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
