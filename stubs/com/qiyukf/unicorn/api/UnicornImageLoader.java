/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's image loader interface
 * com.qiyukf.unicorn.api.UnicornImageLoader, which no public registry serves.
 * Only the members the app's code uses are declared.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * The image loader the chat SDK is given at init; it is how the chat loads pictures through the
 * app's own image library.
 */
public interface UnicornImageLoader {

    /**
     * Loads an image from the memory cache only, without blocking.
     *
     * @return the cached bitmap, or null when it is not in memory
     */
    Bitmap loadImageSync(String uri, int width, int height);

    /**
     * Loads an image asynchronously and reports the result to the listener.
     * A width or height of 0 or less means the original size.
     */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
