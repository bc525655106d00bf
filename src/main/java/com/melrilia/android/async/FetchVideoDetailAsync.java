/*
 * Runs a video-detail request for the VideoDetailScreen given at construction, showing its
 * progress dialog before the work and cancelling it after. In the background it builds a Bundle
 * with the current video id and, when a saved Facebook session can be restored, the session's
 * access token, then passes it to the subclass's executeRequest. Back on the UI thread a return
 * code of 1 fills the screen; any other code opens ErrorScreen with error_type 13 and finishes the
 * current activity.
 */
package com.melrilia.android.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.melrilia.activity.ErrorScreen;
import com.melrilia.activity.VideoDetailScreen;
import com.melrilia.facebook.FacebookSessionStore;

public abstract class FetchVideoDetailAsync extends AsyncTask<Void, Void, Byte> {
   private static final String CLASS_NAME = FetchVideoDetailAsync.class.getName();
   
   private VideoDetailScreen videoDetailScreen;
   
   public FetchVideoDetailAsync(VideoDetailScreen videoDetailScreen) {
      super();
      this.videoDetailScreen = videoDetailScreen;
   }
   
   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      videoDetailScreen.getProgressDialog().show();
   }
   
   @Override
   protected Byte doInBackground(Void... params) {
      String              videoId              = videoDetailScreen.getCurrentVideoId();
      Facebook            facebookSession      = videoDetailScreen.getFacebookSession();
      videoDetailScreen.checkSingletonObjectsPresent();
      Bundle request = new Bundle();
      request.putString("video_id", videoId);
      // The token is added only when restore returns true; otherwise the request carries just the
      // video id.
      boolean result = FacebookSessionStore.restore(facebookSession, videoDetailScreen.getActivity());
      if (result) {
         request.putString("fb_access_token", facebookSession.getAccessToken());
      }
      Log.d(CLASS_NAME, "facebookSession access token present: " + (facebookSession.getAccessToken() != null));
      return executeRequest(request);
   }
   
   @Override
   protected void onPostExecute(Byte returnCode) {
      super.onPostExecute(returnCode);
      Activity activity = videoDetailScreen.getActivity();
      videoDetailScreen.getProgressDialog().cancel();
      // The Byte is unboxed for this comparison, so a null from executeRequest would throw
      // NullPointerException here.
      if (returnCode == 1) {
         videoDetailScreen.populateDataOnScreen();
      } else {
         Intent intent = new Intent(activity, ErrorScreen.class);
         intent.putExtra("error_type", 13);
         activity.startActivity(intent);
         // Finishing after starting ErrorScreen closes the detail activity, so going back from the
         // error screen does not return to it.
         activity.finish();
      }
   }
   
   /**
    * Called on the background thread with the prepared bundle; returning 1 means success, any
    * other value leads to the error screen.
    */
   protected abstract Byte executeRequest(Bundle request);
   
}
