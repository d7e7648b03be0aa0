/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's callback interface
 * com.qiyukf.unicorn.api.ImageLoaderListener, which no public registry serves.
 * Only the members the app's code uses are declared.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Result callback of {@link UnicornImageLoader#loadImage}.
 */
public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
