package com.dalmedor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Volley image cache kept on disk, in a folder of the app's cache directory. The disk cache is
 * static: there is one per process, and the home screen deletes it through mDiskCache before it
 * asks ImageCacheManager for a new one.
 */
public class DiskLruImageCache implements ImageCache {

	private static final String TAG = "DiskLruImageCache";
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	public static DiskLruCache mDiskCache;
	private CompressFormat mCompressFormat;
	private int mCompressQuality;

	/**
	 * Opens the cache of at most diskCacheSize bytes in a folder named after uniqueName. The
	 * callers pass the package code path, so its separators are turned into '_'.
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
		File dir = new File(context.getCacheDir(),
				uniqueName.replaceAll("[^A-Za-z0-9._-]", "_"));
		// Two open caches on one folder would both write its journal: an open cache on the same
		// folder is kept, one on another folder is closed first.
		if (isOpen()) {
			if (mDiskCache.getDirectory().equals(dir)) {
				return;
			}
			try {
				mDiskCache.close();
			} catch (IOException e) {
				Log.e(TAG, "Cannot close the image cache", e);
			}
		}
		try {
			mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			Log.e(TAG, "Cannot open the image cache in " + dir, e);
		}
	}

	/**
	 * True while the static cache can be read and written; it is false before the first open and
	 * after mDiskCache.delete().
	 */
	public static boolean isOpen() {
		return mDiskCache != null && !mDiskCache.isClosed();
	}

	@Override
	public Bitmap getBitmap(String url) {
		if (!isOpen()) {
			return null;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(createKey(url));
			if (snapshot == null) {
				return null;
			}
			InputStream in = new BufferedInputStream(snapshot.getInputStream(0));
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + url, e);
			return null;
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (!isOpen()) {
			return;
		}
		DiskLruCache.Editor editor = null;
		try {
			// null while another edit of the same key is open; that one will store it.
			editor = mDiskCache.edit(createKey(url));
			if (editor == null) {
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean written;
			try {
				written = bitmap.compress(mCompressFormat, mCompressQuality, out);
			} finally {
				out.close();
			}
			if (written) {
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + url, e);
			if (editor != null) {
				editor.abortUnlessCommitted();
			}
		}
	}

	/**
	 * DiskLruCache keys allow only [a-z0-9_-], while Volley's keys hold the whole URL and the
	 * requested size, so the key is the MD5 of Volley's key in hex.
	 */
	private static String createKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
