/*
 * Image loader for the customer-service chat UI, backed by Glide. loadImage loads asynchronously
 * on the main thread and stores each delivered bitmap in a process-wide LRU cache. loadImageSync
 * only reads that cache, so it finds an image only after loadImage has delivered it for the same
 * uri and size. Both methods build the cache key with cacheKey.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * 客服聊天界面的图片加载，交给 Glide 完成
 */
public class GlideImageLoader implements UnicornImageLoader {

	/**
	 * Bitmaps that loadImage delivered, by uri and requested size, so that loadImageSync can answer
	 * from memory. Holds at most 1/16 of the heap.
	 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE =
			new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16)) {
				// Entries are weighed in bytes so the limit is a byte budget. A 100x100 ARGB_8888
				// bitmap counts 40000; with a 256 MB max heap the cache holds 16 MB.
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	private Context context;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public GlideImageLoader(Context context) {
		// Keeps the application context when there is one, so the loader does not hold on to an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 只从内存中取，不阻塞：没有加载过（或已被挤出缓存）时返回 null
	 */
	@Override
	public Bitmap loadImageSync(String uri, int width, int height) {
		if (uri == null) {
			return null;
		}
		// Uses the same key as the put in loadImage, so a request at 0x0 matches a load requested
		// at any size of 0 or less.
		Bitmap bitmap = MEMORY_CACHE.get(cacheKey(uri, width, height));
		// A recycled bitmap can no longer be drawn, so its entry is dropped and the caller gets
		// null as on a miss.
		if (bitmap != null && bitmap.isRecycled()) {
			MEMORY_CACHE.remove(cacheKey(uri, width, height));
			return null;
		}
		return bitmap;
	}

	/**
	 * Loads asynchronously; the listener is called on the main thread. A width or height of 0 or
	 * less loads the image at its original size. Glide starts a target load only on the main
	 * thread, so a call from another thread is moved there.
	 */
	@Override
	public void loadImage(final String uri, final int width, final int height, final ImageLoaderListener listener) {
		// Re-posts the same call to the main thread with unchanged arguments; the second call
		// passes this check.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					loadImage(uri, width, height, listener);
				}
			});
			return;
		}
		Glide.with(context)
				.load(uri)
				.asBitmap()
				.into(new SimpleTarget<Bitmap>(toSize(width), toSize(height)) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// A null uri is never cached, which matches loadImageSync returning null
						// for it.
						if (uri != null) {
							MEMORY_CACHE.put(cacheKey(uri, width, height), resource);
						}
						if (listener != null) {
							listener.onLoadComplete(resource);
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						MrLogger.e("GlideImageLoader load failed: " + uri + " " + e);
						if (listener != null) {
							listener.onLoadFailed(e);
						}
					}
				});
	}

	private static String cacheKey(String uri, int width, int height) {
		// Width and height are normalised first, so width 0 and width -5 give the same key for the
		// same uri and height.
		return toSize(width) + "x" + toSize(height) + "@" + uri;
	}

	private static int toSize(int size) {
		return size > 0 ? size : Target.SIZE_ORIGINAL;
	}
}
