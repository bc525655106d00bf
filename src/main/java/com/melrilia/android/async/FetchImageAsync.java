/*
 * Downloads an image from a URL on a background thread and decodes it into a Bitmap, which becomes
 * the task's result. The URL is fixed at construction; doInBackground opens the stream, decodes at
 * full size, logs any failure instead of throwing it, and closes the stream whatever happens. No
 * onPostExecute is defined, so the bitmap is not placed anywhere by this class and reaches callers
 * only as the AsyncTask result.
 */
package com.melrilia.android.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.melrilia.id.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchImageAsync extends AsyncTask<Void, Void, Bitmap> {
   private static final String CLASS_NAME = FetchImageAsync.class.getSimpleName();
   
   private String    imageUrl;
   
   public FetchImageAsync(String imageUrl) {
      this.imageUrl = imageUrl;
   }
   
   @Override
   protected Bitmap doInBackground(Void... params) {
      Bitmap image    = null;
      InputStream in  = null;
      try {
         URL imageUrlObj = new URL(imageUrl);
         in  = imageUrlObj.openStream();
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A sample size of 1 decodes every pixel, so the bitmap keeps the image's full
         // resolution.
         options.inSampleSize     = 1;
         options.inDither         = false;
         options.inInputShareable = true;
         image = BitmapFactory.decodeStream(in, null, options);
         // decodeStream returns null when the data cannot be decoded
         if (image != null) {
            Log.d(CLASS_NAME, "doInBackground(): bitmap dimensions (" + image.getWidth() + "," + image.getHeight() + ")");
         }
      }
      catch (MalformedURLException mue) {
         Log.e(CLASS_NAME, "Invalid thumbnail URL (" + imageUrl + ")", mue);
      }
      catch (IOException ie) {
         Log.e(CLASS_NAME, "Error fetching thumbnail", ie);
      }
      finally {
         // Runs on success and failure alike; in is still null here if the URL was malformed or
         // openStream threw.
         IOUtilities.closeStream(in);
      }
		// Null when the URL is malformed, the fetch fails, or the bytes cannot be decoded.
		return image;
   }
   
}
