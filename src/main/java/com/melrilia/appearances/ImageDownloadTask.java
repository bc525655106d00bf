/*
 * Fetches one image URL over HTTP on an executor thread and reports the result back through a
 * Handler. The Handler is created along with the task, so listener callbacks run on the Looper of
 * the thread that built the task, not on the download thread. The priority is the creation time in
 * milliseconds, so a newer request outranks an older one in PriorityExecutor. Equality by URL lets
 * the executor find a queued task for the same image.
 */
package com.melrilia.appearances;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrilia.id.IOUtilities;
import com.melrilia.id.HttpManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageDownloadTask implements PriorityExecutor.Prioritizable {

	private final String TAG = getClass().getSimpleName();
	
	private static final int FAILURE = 0;
	private static final int SUCCESS = 1;

	String id;
	String url;
	int retryLimitCounter;
	Bitmap bitmap;
	ImageDownloadListener listener;
	private long priority;
	
	public ImageDownloadTask(String id, String url, ImageDownloadListener listener) {
		this.id = id;
		this.url = url;
		this.listener = listener;
		
		priority = System.currentTimeMillis();
		Log.d(TAG, "Task submitted => priority: " + priority);
	}

	@Override
	public void run() {
		Log.d(TAG, "Executing task => priority: " + priority);
		
		download();
		// A null bitmap covers every failure: a non-200 status, an IOException, or data that
		// BitmapFactory could not decode.
		if (bitmap == null) {
			handler.sendEmptyMessage(FAILURE);
		}
		else {
			handler.sendEmptyMessage(SUCCESS);
		}
	}

	private void download() {
		if (url != null) {
			final HttpGet getRequest = new HttpGet(url);
			
			InputStream inputStream = null;
			BufferedHttpEntity bufferedEntity = null;
			try {
				HttpResponse response = HttpManager.execute(getRequest);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				
				Log.d(TAG, "status code: " + statusCode + "; url: " + url);
				
				switch(statusCode) {
				case HttpStatus.SC_OK:
					// The body is buffered in full before decoding, then consumed and its stream
					// closed in the finally block.
					bufferedEntity = new BufferedHttpEntity(response.getEntity());
					inputStream = bufferedEntity.getContent();
					bitmap = BitmapFactory.decodeStream(inputStream);
					break;
				default:
					// With retryLimitCounter at 0, a non-200 reply returns at once with bitmap
					// still null; the finally block still runs.
					if (retryLimitCounter == 0) {
						return;
					}
				}
			} catch (IOException e) {
				Log.d(TAG, "Could not load image from " + url, e);
			} finally {
				if (bufferedEntity != null) {
					try {
						bufferedEntity.consumeContent();
						IOUtilities.closeStream(inputStream);
					} catch (IOException e) {
						Log.d(TAG, "Could not load image from " + url, e);
					}
				}
			}
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			
			switch(message.what) {
			case FAILURE:
				listener.onError(id, url);
				break;
			case SUCCESS:
				listener.onComplete(id, url, bitmap);
				break;
			}
			
		}
		
	};
	
	
	public interface ImageDownloadListener {
		void onComplete(String id, String url, Bitmap bitmap);
		void onError(String id, String url);
	}

	@Override
	public long getPriority() {
		return priority;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageDownloadTask) {
			// Two tasks are equal when their URLs match, whatever their id or priority;
			// PriorityExecutor relies on this to spot a repeated request.
			return url.equals(((ImageDownloadTask)o).url);
		}
		return super.equals(o);
	}
	
	public void setListener(ImageDownloadListener listener) {
		this.listener = listener;
	}
	
	public ImageDownloadListener getListener() {
		return listener;
	}
}
