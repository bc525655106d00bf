/*
 * Uploads a fixed video clip from external storage and then polls the server until a result is
 * ready, reporting the outcome to a RequestListener. uploadVideo starts UploadVideoTask, which
 * POSTs the clip as a multipart request and reads a callback URL from the JSON reply. If a
 * callback URL comes back, the upload task starts PollTask on the UI thread; PollTask repeats a
 * GET on that URL, sleeping as long as the server asks, until it gets a final answer. The listener
 * is called once per chain: either by the upload task on failure or by the poll task at the end.
 */
package com.melrilia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.melrilia.model.DataManager;
import com.melrilia.request.RequestProcessor;
import com.melrilia.request.ResultType;
import com.melrilia.request.parser.ParserController;
import com.melrilia.id.HttpManager;
import com.melrilia.id.IOUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingManager {

  public static final String TAG = "PollingManager";

  private final Context context;
  /**
   * Called back with true only when polling ends with a parsed result; every earlier failure
   * reports false.
   */
  private final RequestListener listener;

  public PollingManager(Context context, RequestListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * The clip path is fixed: movie.3gp under the data folder of external storage. The upload runs
   * on the AsyncTask worker thread.
   */
  public void uploadVideo() {
      // What an earlier clip's verdict left must not pass for this one's.
      DataManager.getInstance().removeObject("video_id_search_result");
      DataManager.getInstance().removeObject("video_id_search_result_list");
      String clipPath    = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/movie.3gp";
      UploadVideoTask task      = new UploadVideoTask(this.context);
      task.execute(clipPath);
  }

  private class UploadVideoTask extends AsyncTask<String, Void, String> {

    private static final String CLIP_PARAM_NAME = "clip";

    /**
     * Stays null unless the POST returns 200 with a callback_url field; onPostExecute treats null
     * as failure.
     */
    private String callbackUrl = null;
    private final Context context;
    private final String uploadClipUrl;
    private final ProgressDialog dialog;

    public UploadVideoTask(Context context) {
      this.context = context;

      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      // Reads the upload URL that the Settings screen writes.
      this.uploadClipUrl = pref.getString(Settings.PREF_UPLOAD_URL, Settings.DF_UPLOAD_URL);

      dialog = new ProgressDialog(context);
      dialog.setMessage(context.getString(R.string.please_wait));
      // Not cancelable, so it stays up until onPostExecute dismisses it.
      dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog.show();
    }

    @Override
    protected String doInBackground(String... filePathArray) {
      String filePath = filePathArray[0];
      File clip = new File(filePath);
      if(clip == null) {
        return null;
      }

      FileBody clipFile = new FileBody(clip);
      MultipartEntity clipEntity = new MultipartEntity();
      // The request body has a single multipart part named clip that holds the whole file.
      clipEntity.addPart(CLIP_PARAM_NAME, clipFile);

      HttpPost httpPost = new HttpPost(uploadClipUrl);
      httpPost.setEntity(clipEntity);

      try {
        HttpResponse response = HttpManager.execute(httpPost);
        final int statusCode = response.getStatusLine().getStatusCode();
        String json = IOUtilities.streamToString(response.getEntity().getContent());
        Log.v(TAG, "Status Code: " + statusCode);
        Log.v(TAG, "JSON: " + json);

        // Any status other than 200 leaves callbackUrl null, as do IO and JSON errors caught
        // below.
        switch(statusCode) {
          case HttpStatus.SC_OK:
            JSONObject object = new JSONObject(json);
            callbackUrl = object.getString("callback_url");
            break;
        }

      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return callbackUrl;
    }

    @Override
    protected void onPostExecute(String callbackUrl) {
      super.onPostExecute(callbackUrl);
      dialog.dismiss();
      if(callbackUrl == null) {
        // Failure path: the listener hears false here and no poll is started.
        Toast.makeText(context, "Sorry, we couldn't find any videos for your query. Please try again!", Toast.LENGTH_SHORT).show();
        listener.onRequestComplete(false);
        return;
      }

      // Polling starts only after the upload finishes, and it runs with its own progress dialog.
      new PollTask(context).execute(callbackUrl);
    }
  }

  private class PollTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Sentinel return values of executePollRequest. Any other value is a wait time in seconds from
     * the server.
     */
    private static final long NO_WAITING = 10000;
    private static final long NO_RESULT = 20000;

    private final ProgressDialog dialog;

    public PollTask(Context context) {
      dialog = new ProgressDialog(context);
      dialog.setMessage(context.getString(R.string.please_wait));
      dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      dialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
      String url = args[0];
      Log.v(TAG, "Polling url: " + url);

      // Starts at 0 so the loop runs at least once.
      long timeToWait = 0;
      HttpGet httpGet = new HttpGet(url);
      while(timeToWait != NO_WAITING) {
        try {
          timeToWait = executePollRequest(httpGet);

          if(timeToWait == NO_WAITING) {
            return true;
          } else if(timeToWait == NO_RESULT) {
            return false;
          } else {
            // The server's wait is in seconds. For example, time_to_wait 3 sleeps 3000 ms and then
            // repeats the same HttpGet.
            Thread.sleep(1000 * timeToWait);
          }

        } catch (IOException e) {
          // A network error or an interrupt stops polling, and the method reports false.
          e.printStackTrace();
          break;
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        }
      }

      return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      dialog.dismiss();
      listener.onRequestComplete(success);
    }

    /**
     * Runs one poll and maps the reply to a wait. A JSON body holding both error and time_to_wait
     * means not ready yet, and its wait is returned. Any other 200 body is parsed as the final
     * result. A status other than 200 returns NO_WAITING.
     */
    public long executePollRequest(HttpGet httpGet) throws IOException {
      Log.v(TAG, "Executing poll request...");
      HttpResponse response = HttpManager.execute(httpGet);
      final int statusCode = response.getStatusLine().getStatusCode();
      String json = IOUtilities.streamToString(response.getEntity().getContent());
      Log.v(TAG, "Status Code: " + statusCode);
      Log.v(TAG, "JSON: " + json);

      long timeToWait = NO_RESULT;
      switch (statusCode) {
        case HttpStatus.SC_OK:

          try {
            JSONObject object = new JSONObject(json);
            // getString and getLong throw if either field is missing. The catch below then treats
            // the body as the finished result rather than a wait instruction.
            String error = object.getString("error");
            timeToWait = object.getLong("time_to_wait");
            Log.v(TAG, "error: " + error + ", timeToWait: " + timeToWait);    
          } catch (JSONException e) {
            e.printStackTrace();
            ParserController vidDetailsParser = new ParserController("video_id_search");
            // Parses the body with a ParserController built for video_id_search. Type 1 means the
            // parse gave a result.
            byte type = vidDetailsParser.parseResonseFromString(json);

            Log.v(TAG, "Result type 1: " + type);

            if(type == ResultType.SUCCESS) {
              //try to get the video detail from video id
              RequestProcessor requestProcessor = RequestProcessor.getInstance();
              // Reads the clip id the parser left in DataManager under video_id_search_result, or
              // the first of several matches, which is then stored there too, and uses it to
              // fetch the video details.
              Object clipId = DataManager.getInstance().getObject("video_id_search_result");
              ArrayList<?> clipIds = (ArrayList<?>) DataManager.getInstance().getObject("video_id_search_result_list");
              if (clipIds != null) {
                clipId = clipIds.get(0);
                DataManager.getInstance().storeObject("video_id_search_result", clipId);
              }
              type = requestProcessor.fetchVideoDetail((String)clipId, true);

              Log.v(TAG, "Result type 2: " + type);

              // The result of fetchVideoDetail is only logged. Success here depends on the parse
              // alone.
              timeToWait = NO_WAITING;
            } else {
              // A body that is neither a wait nor a parseable result ends polling with false.
              timeToWait = NO_RESULT;
            }

          }
          break;
      }

      return timeToWait;
    }
  }

  public interface RequestListener {
    void onRequestComplete(boolean success);
  }

}
