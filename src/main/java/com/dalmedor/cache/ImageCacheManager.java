package com.dalmedor.cache;

import android.content.Context;
import android.graphics.Bitmap.CompressFormat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.dalmedor.main.LruBitmapCache;

/**
 * Owns the Volley ImageLoader that every NetworkImageView of the app uses, on a disk or a memory
 * cache. Screens may ask for the loader before anyone called init; they then get one on a memory
 * cache, and init swaps in the cache asked for.
 */
public class ImageCacheManager {

	public enum CacheType {
		DISK, MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;
	private ImageCache mImageCache;
	private CacheType mCacheType;

	private ImageCacheManager() {
	}

	/**
	 * Never null; it is also called from field initialisers.
	 */
	public static synchronized ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * Sets up the cache of the given type. MainActivity calls this on every resume, so a cache of
	 * the same type that is still usable is kept, with its loader. A disk cache deleted through
	 * DiskLruImageCache.mDiskCache is opened again. cacheSize, compressFormat and quality apply
	 * to the disk cache; the memory cache keeps LruBitmapCache's own size.
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			CompressFormat compressFormat, int quality, CacheType type) {
		switch (type) {
		case DISK:
			if (mCacheType == CacheType.DISK && DiskLruImageCache.isOpen()) {
				return;
			}
			mImageCache = new DiskLruImageCache(context, uniqueName, cacheSize,
					compressFormat, quality);
			break;
		case MEMORY:
			if (mCacheType == CacheType.MEMORY) {
				return;
			}
			mImageCache = new LruBitmapCache();
			break;
		}
		mCacheType = type;
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
	}

	/**
	 * The current loader. Before any init it is made on a memory cache.
	 */
	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageCache = new LruBitmapCache();
			mCacheType = CacheType.MEMORY;
			mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
		}
		return mImageLoader;
	}

}
