/*
 * Holds downloaded bitmaps in memory keyed by URL, through soft references that the garbage
 * collector may clear when memory is short. get returns a bitmap only while one is still held;
 * otherwise it returns null and, when autoDownload is on, queues a download on the priority
 * executor. When a download finishes, its listener stores the bitmap and tells every registered
 * observer, so callers can ask again.
 */
package com.melrilia.appearances;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCache {
	
	public interface ImageCacheObserver {
		void onImageDownloadComplete();
	}

	private final String TAG = getClass().getSimpleName();
	
	/**
	 * At most two downloads run at once, and a queued download for the same URL is replaced rather
	 * than duplicated.
	 */
	private PriorityExecutor executor = new PriorityExecutor(2);
	
	private HashMap<String, SoftReference<Bitmap>> cache =
		new HashMap<String, SoftReference<Bitmap>>();
	
	private ArrayList<ImageCacheObserver> observers = new ArrayList<ImageCache.ImageCacheObserver>();
	
	private CacheImageDownloadListener imageDownloadListener = new CacheImageDownloadListener();
	
	private boolean autoDownload;
	
	public  ImageCache() {
		this(false);
	}
	
	public  ImageCache(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}
	
	public void registerCacheObserver(ImageCacheObserver observer) {
		// Once only: a screen registers again in onStart what it registered at creation, and one
		// unregister in onStop must let it go.
		if (!observers.contains(observer))
			observers.add(observer);
	}
	
	public void unregisterCacheObserver(ImageCacheObserver observer) {
		observers.remove(observer);
	}
	
	private class CacheImageDownloadListener implements ImageDownloadTask.ImageDownloadListener {

		@Override
		public void onComplete(String id, String url, Bitmap bitmap) {
			if (bitmap != null) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				for (ImageCacheObserver observer : observers) {
					observer.onImageDownloadComplete();
				}
			} 
		}

		@Override
		public void onError(String id, String url) {
			// Dropping the entry on failure means the next get treats the URL as never cached and
			// tries again.
			cache.remove(url);
		}
		
	}
	
	public Bitmap get(String url) {
		Bitmap bitmap = null;
		
		SoftReference<Bitmap> bitmapReference = cache.get(url);
		
		if (bitmapReference == null) {
			Log.d(TAG, "Image was never cached before.");
			
			autoDownload(url);
		}
		else {
			bitmap = bitmapReference.get();
			
			if (bitmap == null) {
				Log.d(TAG, "Image was garbage collected");
				autoDownload(url);

				// The empty reference is removed so later lookups don't keep finding a cleared
				// entry.
				cache.remove(url);
			}
		}
		
		return bitmap;
	}
	
	private void autoDownload(String url) {
		if (autoDownload) {
			download(url);
		}
	}
	
	public void download(String url) {
		ImageDownloadTask imageDownloadTask = new ImageDownloadTask("10", url, imageDownloadListener);
		executor.execute(imageDownloadTask);
	}
	
	public void clear() {
		cache.clear();
	}
}
