/*
 * Closes any Closeable quietly: null is ignored and an IOException is only printed, so callers can
 * use it in finally blocks.
 */
package com.callaren.sdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    public static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
