/*
 * Looks up a stored header configuration for this device over HTTP and reports found, not found or
 * error to a GetListener. run builds the lookup key from the device name and SDK level and parses
 * the JSON reply. It then posts a message code, which the Handler turns into the matching
 * callback.
 */
package com.melrilia.id;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrilia.android.util.Env;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHeaderConfigGetTask implements Runnable {
        
    private final String TAG = this.getClass().getSimpleName();
    /**
     * The $KEY placeholder is replaced in run with the device string.
     */
    private String GET_URL = Env.getApiServerUrl() + "/videoid/device?action=get&key=$KEY";
    String key, headerConfig;
    
    public interface GetListener {
    	public void onError();
    	public void onFound(String key, String headerConfig);
    	public void onNotFound(String key);
    }
    
    GetListener listener;
    
    public VideoHeaderConfigGetTask(String key, GetListener listener) {
    	this.key = key;
    	this.listener = listener;
    }
    
    @Override
    public void run() {
    	
        // The lookup key comes from the device, not from the constructor; the constructor key is
        // only passed back to the listener.
        String deviceKey = getDeviceModelAndOS();
        GET_URL = GET_URL.replace("$KEY", deviceKey);
        HttpGet get = new HttpGet(GET_URL);

        HttpEntity entity = null;

        try {
            HttpResponse response = HttpManager.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status code: "+statusCode);
			// Status 200 is parsed for found or not found; any other status is an error.
			if (statusCode == 200) {
		        entity = response.getEntity();
		        headerConfig = parseHeader(IOUtilities.streamToString(entity.getContent()));
		        
		        // The literal text "null" counts as not found, the same as a null from a failed
		        // parse or an error reply.
		        if (headerConfig == null || "null".equals(headerConfig))
		        	handler.sendEmptyMessage(2);
		        else
		        	handler.sendEmptyMessage(1);
			} else
				handler.sendEmptyMessage(0);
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
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the task, and callbacks run on that thread. Message 0 is error, 1 is found and 2 is
     * not found.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	        	case 0:
	        		listener.onError();
        		break;
	        	case 1:
	        		listener.onFound(key, headerConfig);
        		break;
	        	case 2:
	        		listener.onNotFound(key);
	        		break;
        	}
        };
    };
    
    public static String getDeviceModelAndOS() {
		// Joins Build.DEVICE and the SDK number with no separator; for example, "foo" and 10 give
		// "foo10".
		return Build.DEVICE + Build.VERSION.SDK_INT;
    }
    
    /**
     * Returns the data string when error is false. Returns null when error is true, when the JSON
     * cannot be parsed or when a key is missing.
     */
    private String parseHeader(String response) {
    	String headerConfig = null;
    	try {
    		JSONObject json = new JSONObject(response);
    		boolean isError = json.getBoolean("error");
    		
    		if (isError)
    			headerConfig = null;
    		else
    			headerConfig = json.getString("data");
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return headerConfig;
    }
}
