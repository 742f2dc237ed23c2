package com.dalmedor.main;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory bitmap cache for Volley's ImageLoader. The size is the number of bitmaps kept.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public static final int DEFAULT_MAX_SIZE = 100;

	public LruBitmapCache() {
		this(DEFAULT_MAX_SIZE);
	}

	public LruBitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
