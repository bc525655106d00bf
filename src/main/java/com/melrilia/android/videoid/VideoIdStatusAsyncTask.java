/*
 * Checks the video ID status on the API server off the UI thread, then opens the next screen.
 * doInBackground fetches the status JSON and passes it to ErrorHandler, whose null result means no
 * error. Network and parse failures become an empty ErrorInfo, so they too reach the error screen.
 * onPostExecute runs on the UI thread: it dismisses the caller's dialog, then starts VideoIdFinal
 * or CameraLandscape according to a streaming preference, or the error screen carrying the error
 * texts.
 */
package com.melrilia.android.videoid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrilia.activity.CameraLandscape;
import com.melrilia.activity.ErrorScreen;
import com.melrilia.activity.VideoIdFinal;
import com.melrilia.android.protocol.entity.ErrorInfo;
import com.melrilia.android.protocol.handler.ErrorHandler;
import com.melrilia.android.util.Env;
import com.melrilia.id.HttpManager;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoIdStatusAsyncTask extends AsyncTask<Void, Void, ErrorInfo> {

    private static final String CLASS_NAME =
        VideoIdStatusAsyncTask.class.getSimpleName();
    
    /**
     * Built once at class initialization, so it triggers Env's property load and does not change
     * after a reload.
     */
    protected static final String GET_URL =
        Env.getApiServerUrl() + "/status_video_id.php";
    
    protected final Context context;
    
    protected final DialogInterface dialog;
    
    protected final ErrorHandler errorHandler;
    
    public VideoIdStatusAsyncTask(Context context, DialogInterface dialog) {
        
        this.context = context;
        this.dialog = dialog;
        this.errorHandler = ErrorHandler.getInstance(); 
        
    }
    
    @Override
    protected ErrorInfo doInBackground(Void... params) {
        
        ErrorInfo errorInfo;
        
        try {
            
            Log.v(CLASS_NAME, "Video ID status URL: " + GET_URL);
            
            // Reads the whole response body into one string before parsing.
            String jsonResponse = EntityUtils.toString(
               HttpManager.execute(new HttpGet(GET_URL)).getEntity() 
            );
            
            Log.v(CLASS_NAME, "JSON response: " + jsonResponse);
            
            // A body that is not a JSON object throws JSONException and goes to the error path
            // below.
            errorInfo = errorHandler.handleError(new JSONObject(jsonResponse));
            
        } catch (IOException exception) {
            
            Log.i(CLASS_NAME, "Network error", exception);
            
            // A non-null but empty ErrorInfo still routes to the error screen, with no header or
            // detail set here.
            errorInfo = new ErrorInfo();

        } catch (JSONException exception) {

            Log.e(CLASS_NAME, "Error parsing JSON response", exception);
            
            errorInfo = new ErrorInfo();
        }
        
        return errorInfo;
        
    }
    
    @Override
    protected void onPostExecute(ErrorInfo errorInfo) {

        super.onPostExecute(errorInfo);
        
        dialog.dismiss();
        
        Intent intent;
        
        if(errorInfo == null) {
            
            Class<?> videoIdClass;
            // When the preference was never set it reads false, so CameraLandscape is chosen.
            if(
                PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean("pref_use_streaming", false)
            ) {
                videoIdClass = VideoIdFinal.class;
            } else {
                videoIdClass = CameraLandscape.class;
            }
            
            intent = new Intent(context, videoIdClass);
            
        } else {

            intent = new Intent(context, ErrorScreen.class);
            intent.putExtra("error_type", 13);
            intent.putExtra("error_header1", errorInfo.header1);
            intent.putExtra("error_header2", errorInfo.header2);
            intent.putExtra("error_detail", errorInfo.detail);
            
        }
        
        context.startActivity(intent);
        
    }

}
