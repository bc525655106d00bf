/*
 * Sends a JSON batch of events to the server's add-events endpoint on a background thread and
 * reports the result to a listener through a Handler. upload stores the payload and listener in
 * fields and starts an Uploader. The Uploader posts the payload and sends message 1 to the handler
 * on status 200 or 201, or message 0 on any other status. The handler then resets the retry
 * counter and calls the listener. On 401 the Uploader gets a new session key from TTAuthenticator
 * and starts a fresh Uploader with the same payload, up to UPLOAD_RETRY_LIMIT times.
 */
package com.beldelia.android.analytics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrilia.id.HttpManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TTDataUploader {
	private final String TAG = getClass().getSimpleName();        
    TTAuthenticator authenticator;
    String url;
    
    /**
     * Appended to baseUrl with no separator, so baseUrl must end with a slash.
     */
    private final String UPLOAD_PATH = "api/v1/logger/addevents/json/";
    /**
     * With 2, the counter goes 0 to 1 to 2, which allows two re-authentications before a third 401
     * is reported as failure.
     */
    private final int UPLOAD_RETRY_LIMIT = 2;
    
    String jsonPayload;
    String sessionKey = "";
    String webAppId;
    String secretKey;
    /**
     * Shared by every Uploader thread of one upload; only the handler puts it back to 0, once a
     * result is delivered.
     */
    int uploadRetryCounter = 0;
    UploadListener uploadListener;
    
    
    
    public TTDataUploader(String webAppId, String secretKey, String baseUrl) {
        this.webAppId = webAppId;
        this.secretKey = secretKey;
        this.url = baseUrl + UPLOAD_PATH;
        this.authenticator = new TTAuthenticator(baseUrl, secretKey);
    }
    
    interface UploadListener {
        public void onSuccess();
        public void onFailure();
    }
    
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates this
     * object, and listener callbacks run on that thread.
     */
    private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
        	switch(msg.what) {
        	case 1:
        		uploadRetryCounter = 0;
        		uploadListener.onSuccess();
        		break;
        	case 0:
        		uploadRetryCounter = 0;
        		uploadListener.onFailure();
        		break;
        	default:
        		break;
        	}
        }
    };
	
    private class Uploader implements Runnable {

        @Override
        public void run() {
            HttpPost post = new HttpPost(url);
            InputStream is = null;
            try {
                StringEntity entity = new StringEntity(jsonPayload, "UTF-8");
                entity.setContentType("application/json; charset=UTF-8");
                post.setEntity(entity);
                HttpResponse response = HttpManager.execute(post);
                
                int statusCode = response.getStatusLine().getStatusCode();
                
                Log.d(TAG, "url: " + url);
                Log.d(TAG, "json: " + jsonPayload);
                Log.d(TAG, "statusCode: " + statusCode);
                // streamToString reads the whole body and closes the entity's stream.
                Log.d(TAG, "Response: " + streamToString(response.getEntity().getContent()));
                
                switch(statusCode) {
                case HttpURLConnection.HTTP_OK: // 200
                case HttpURLConnection.HTTP_CREATED: // 201
                	handler.sendEmptyMessage(1);
                	break;
                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                	// Trace: first 401 gives counter 0, which is below 2, so it becomes 1 and
                	// retries; the second 401 makes it 2; a third 401 fails the test and reports
                	// failure.
                	if(uploadRetryCounter<UPLOAD_RETRY_LIMIT) {
                		uploadRetryCounter++;
                    	sessionKey = authenticator.authenticate();
                    	// The retry runs on a new thread and reads jsonPayload from the field, so
                    	// it resends the same batch.
                    	if(sessionKey!=null) new Thread(new Uploader()).start();
                    	else handler.sendEmptyMessage(0);
                	}
                	else {
                		handler.sendEmptyMessage(0);
                	}
                	break;
                default:
                	handler.sendEmptyMessage(0);
                	break;
                }
            } catch (IOException e) {
            	Log.e(TAG, e.toString());
            	e.printStackTrace();
            	handler.sendEmptyMessage(0);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    	Log.e(TAG, e.getMessage());
                    	e.printStackTrace();
                    }
                }
            }
        }
    }
    
    
    /**
     * Overwrites the fields any running upload reads; the listener must be non-null because the
     * handler calls it without a check.
     */
    public void upload(String jsonPayload, UploadListener uploadListener) {
        this.jsonPayload = jsonPayload;
        this.uploadListener = uploadListener;
        new Thread(new Uploader()).start();
    }
    
    // Reads the stream line by line into a string and closes the stream
    public static String streamToString(InputStream is)
    {
    	DataInputStream din = new DataInputStream(is);
    	String line = "";
    	StringBuffer sb = new StringBuffer();
    	
    	try
    	{
    		// Each line gets "\n" appended, so non-empty output always ends in a newline. Any
    		// exception ends the loop quietly and returns what was read so far.
    		while((line =  din.readLine()) != null)
    		{
    			sb.append(line + "\n");
    		}
    	}
    	catch(Exception ex)
    	{
    	}
    	finally
    	{
    		if (is != null)
    		{
    			try {
    				is.close();
    			} 
    			catch (Exception e) {}
    		}
    	}
    	return sb.toString();
    }
    
    
    
}
