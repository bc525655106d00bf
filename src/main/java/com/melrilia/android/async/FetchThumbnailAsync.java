/*
 * Loads a thumbnail from a URL in the background and shows it in the ImageView given at
 * construction once the task finishes on the UI thread. doInBackground decodes the stream at full
 * size and logs, rather than rethrows, URL, network and out-of-memory failures, returning null for
 * each. onPostExecute then hands that result to the view, null included.
 */
package com.melrilia.android.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.melrilia.id.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchThumbnailAsync extends AsyncTask<Void, Void, Bitmap> {
   private static final String CLASS_NAME = FetchThumbnailAsync.class.getSimpleName();
   
   private ImageView thumbnailView;
   private String thumbnailUrl;
   
   public FetchThumbnailAsync(ImageView thumbnailView, String thumbnailUrl) {
      this.thumbnailView = thumbnailView;
      this.thumbnailUrl = thumbnailUrl;
   }
   
   @Override
   protected Bitmap doInBackground(Void... params) {
      Log.d(CLASS_NAME, "Fetching thumbnail");
      Bitmap thumbnail = null;
      InputStream in = null;
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A sample size of 1 keeps the full resolution, which is why running out of memory is
         // caught below.
         options.inSampleSize     = 1;
         options.inDither         = false;
         options.inInputShareable = true;
         in = new URL(thumbnailUrl).openStream();
         thumbnail = BitmapFactory.decodeStream(in, null, options);
      }
      catch (MalformedURLException mue) {
         Log.e(CLASS_NAME, "Invalid thumbnail URL (" + thumbnailUrl + ")", mue);
      }
      catch (IOException ie) {
         Log.e(CLASS_NAME, "Error fetching thumbnail", ie);
      }
      catch (OutOfMemoryError oome) {
         Log.e(CLASS_NAME, "Out of memory", oome);
         System.gc();
      }
      finally {
         IOUtilities.closeStream(in);
      }
		return thumbnail;
   }
   
   @Override
   protected void onPostExecute(Bitmap result) {
      super.onPostExecute(result);
      // A null result is passed on as well, so a failed fetch leaves the view with no bitmap.
      thumbnailView.setImageBitmap(result);
   }
   
}
