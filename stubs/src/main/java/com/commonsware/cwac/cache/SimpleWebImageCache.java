/*
 * Stand-in for CommonsWare's web image cache (com.commonsware.cwac.cache.SimpleWebImageCache),
 * which no registry serves; written from the app's callers. notify(url, message) sends the message
 * on the bus at once when the image is cached; otherwise it downloads the image off the UI thread,
 * keeps it among the last maxSize images used, then sends the message to every waiting receiver.
 * Every caller passes a null cache folder and policy, so images are kept in memory only.
 */
package com.commonsware.cwac.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.commonsware.cwac.bus.AbstractBus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleWebImageCache<B extends AbstractBus<M, ?, ?>, M> {

	private static final String TAG = "SimpleWebImageCache";

	/** Would decide which files of the cache folder to drop; unused while nothing is kept on disk. */
	public interface DiskCachePolicy {
	}

	private final B bus;
	private final Map<String, Drawable> images;
	/** Messages waiting for an image being downloaded, by URL. */
	private final Map<String, List<M>> waiting = new HashMap<String, List<M>>();

	public SimpleWebImageCache(File cacheRoot, DiskCachePolicy policy, final int maxSize, B bus) {
		this.bus = bus;
		this.images = new LinkedHashMap<String, Drawable>(maxSize, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
				return size() > maxSize;
			}
		};
	}

	public B getBus() {
		return bus;
	}

	public synchronized Drawable get(String url) {
		return images.get(url);
	}

	public void notify(final String url, M message) {
		synchronized (this) {
			if (!images.containsKey(url)) {
				List<M> messages = waiting.get(url);
				if (messages == null) {
					messages = new ArrayList<M>();
					waiting.put(url, messages);
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						public void run() {
							download(url);
						}
					});
				}
				messages.add(message);
				return;
			}
		}
		bus.send(message);
	}

	private void download(String url) {
		Drawable image = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					image = new BitmapDrawable(bitmap);
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.w(TAG, "could not load " + url + ": " + e);
		}
		List<M> messages;
		synchronized (this) {
			messages = waiting.remove(url);
			if (image != null) {
				images.put(url, image);
			}
		}
		if (image != null) {
			for (M message : messages) {
				bus.send(message);
			}
		}
	}
}
