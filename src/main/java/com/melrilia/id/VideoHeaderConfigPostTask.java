/*
 * Stores this device's header configuration on the server over HTTP and reports success or error
 * to a PostListener. run sends a form-encoded POST and reads the JSON reply. It then posts a
 * message code, which the Handler turns into the matching callback.
 */
package com.melrilia.id;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrilia.android.util.Env;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHeaderConfigPostTask implements Runnable {
        
    private final String TAG = this.getClass().getSimpleName();
	private static final String POST_URL = Env.getApiServerUrl()	+ "/videoid/device";
    /**
     * key is only passed back to the listener; the posted key is the device string.
     */
    String key, headerConfig;
    
    
    public interface PostListener {
    	public void onError();
    	public void onSuccess(String key, String headerConfig);
    }
    
    PostListener listener;
    
    public VideoHeaderConfigPostTask(String key, String headerConfig, PostListener listener) {
    	this.key = key;
    	this.headerConfig = headerConfig;
    	this.listener = listener;
    }
    
    @Override
    public void run() {

        HttpPost post = new HttpPost(POST_URL);

        // The form body is action=set, key set to Build.DEVICE plus the SDK level, and data set to
        // the configuration given to the constructor.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "set"));
        nameValuePairs.add(new BasicNameValuePair("key", getDeviceModelAndOS()));
        nameValuePairs.add(new BasicNameValuePair("data", headerConfig));

        HttpEntity entity = null;
        
        try {
        	
        	// The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException, which
        	// is caught below and reported as an error.
        	post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	
            HttpResponse response = HttpManager.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status code: "+statusCode);
			if (statusCode == 200) {
		        entity = response.getEntity();
		        
		        // A 200 reply still becomes an error if its JSON says error is true.
		        boolean success = parseResponse(IOUtilities.streamToString(entity.getContent()));

		        if (success)
		        	handler.sendEmptyMessage(1);
		        else
		        	handler.sendEmptyMessage(0);

			} else {
				handler.sendEmptyMessage(0);
			}
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	handler .sendEmptyMessage(0);
        } catch (IOException e) {
            e.printStackTrace();
            handler .sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            handler .sendEmptyMessage(0);
        } finally {
            try {
                if (entity != null) {
                    entity.consumeContent();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Created along with the task, so callbacks run on the constructing thread, which needs a
     * Looper. Message 0 is error and 1 is success.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	        	case 0:
	        		listener .onError();
        		break;
	        	case 1:
	        		listener .onSuccess(key, headerConfig);
        		break;

        	}
        };
    };
    
    public static String getDeviceModelAndOS() {
		return Build.DEVICE + Build.VERSION.SDK_INT;
    }
    
    /**
     * Returns false only for a reply that parses with error true; a reply that fails to parse or
     * lacks the error key counts as success.
     */
    private boolean parseResponse(String response) {
    	
    	try {
    		JSONObject json = new JSONObject(response);
    		boolean isError = json.getBoolean("error");
    		
    		if (isError)
    			return false;
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return true;
    }
}
