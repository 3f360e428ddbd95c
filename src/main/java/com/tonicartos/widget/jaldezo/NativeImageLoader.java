package com.tonicartos.widget.jaldezo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local pictures and video thumbnails off the main thread and keeps them in a memory
 * cache keyed by path. A load returns the cached Bitmap at once, or null and later hands the
 * Bitmap (null if the file could not be read) to the callback on the main thread.
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * The picture at full size.
	 */
	public Bitmap loadNativeImageOriginal(final String path, final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				deliver(path, path, BitmapFactory.decodeFile(path), callBack);
			}
		});
		return null;
	}

	/**
	 * A frame of the video; mPoint, if given, is the wanted width (x) and height (y).
	 */
	public Bitmap loadNativeVideo(final String path, final Point mPoint, final NativeImageCallBack callBack) {
		final String key = mPoint == null ? path : path + "#" + mPoint.x + "x" + mPoint.y;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				if (thumb != null && mPoint != null) {
					thumb = ThumbnailUtils.extractThumbnail(thumb, mPoint.x, mPoint.y);
				}
				deliver(key, path, thumb, callBack);
			}
		});
		return null;
	}

	private void deliver(String key, final String path, final Bitmap bitmap, final NativeImageCallBack callBack) {
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onImageLoader(bitmap, path);
				}
			}
		});
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
