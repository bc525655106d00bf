/*
 * Opens a TCP connection to a host and port on a background thread and reads one JSON reply from
 * the server, which names the URL to poll for the verdict (callback_url). It then hands the
 * socket's output stream and that URL to a ConnectionListener, on the UI thread, for the caller to
 * write to. The public isConnected, didError and responseJSONObject fields are written by that
 * thread and read by callers. responseJSONObject is set before onConnected runs.
 */
package com.melrilia.streamfft.fft;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingServer {
	
    private final String TAG = this.getClass().getSimpleName();

    public Boolean isConnected = false;
    public Boolean didError = false;
    public JSONObject responseJSONObject = null;
    
    private static final byte EOL[] = { (byte) '\r', (byte) '\n' };

    private final Socket socket;
    private final String hostname;
    private final int port;
    
    private ConnectionListener connectionListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    public interface ConnectionListener{
    	public void onConnected(OutputStream os, String pollingUrl);
    	public void onFailure();
    }
    
    /**
     * The socket starts out unconnected; the worker resolves the hostname, so an unknown name ends
     * in onFailure.
     */
    public StreamingServer(String hostname, int port) {
    	Log.v("StreamingServer", "hostname: "+hostname + "; port: "+port);
        this.hostname = hostname;
        this.port = port;
        socket = new Socket();
    }
    
    /**
     * isConnected becomes true as soon as the thread starts, before the socket has connected; only
     * the listener callbacks report the real outcome.
     */
    public void connect(ConnectionListener listener) {
    	connectionListener = listener;
        Thread thread = new Thread(new WorkerThread());
        thread.start();

    	isConnected = true;
    }
    
    /**
     * Closes the socket only if it is connected, but always clears isConnected.
     */
    public void close() {
        try {
            if (socket.isConnected())
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    	isConnected = false; 

    }
    
    /**
     * Reads up to 1024 bytes at a time and parses all that has come so far, until it parses: a
     * reply that comes in pieces, or is longer than 1024 bytes, is parsed whole. A read that fails
     * is thrown on, so that the caller reports the failure.
     */
    private void getPollingUrl(InputStream is) throws IOException {
    	BufferedInputStream bis = new BufferedInputStream(is, 1024);
    	ByteArrayOutputStream received = new ByteArrayOutputStream();
        String response;                          
        int read;
        try {
            byte[] buffer = new byte[1024];
            while ((read = bis.read(buffer)) != -1) {
                Log.d(TAG, "read=" + read);
                received.write(buffer, 0, read);
                response = received.toString();
                Log.d("DEV", "response: "+response);
                try {
                	responseJSONObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // a reply that parses is complete
                if (responseJSONObject != null) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();                
            throw e;
        }
    }
    
    /**
     * Writes an HTTP/1.0 200 status line and headers, each ended by CR LF, then an empty line that
     * ends the header block.
     */
    private void printStreamingHeaders(PrintStream ps) throws IOException{
        int rCode = 200;
        ps.print("HTTP/1.0 " + rCode + " OK");
        ps.write(EOL);
        ps.print("Server: Simple java");
        ps.write(EOL);
        ps.print("Date: " + new Date());
        ps.write(EOL);
        ps.print("Content-length: -1");
        ps.write(EOL);
        ps.print("Last Modified: " + new Date());
        ps.write(EOL);
        String mime_type = "application/octet-stream";
        ps.print("Content-type: " + mime_type);
        ps.write(EOL);
        ps.write(EOL);
    }
    
    private class WorkerThread implements Runnable {

        @Override
        public void run() {
            try {
                InetAddress inetAddress = InetAddress.getByName(hostname);
                SocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
            	if (socket == null)
            		Log.d("DEV", "SOCKET NULL");
            	if (socketAddress == null)
            		Log.d("DEV", "socketAddress NULL");
            	
                socket.connect(socketAddress);

                socket.setSoTimeout(60000);
                // A timeout of zero means reads block with no limit, replacing the 60000 set just
                // before.
                socket.setSoTimeout(0);
                																	
                Log.d(TAG, "== CONNECTED ==");

                // Turns off Nagle buffering so that small writes are sent at once.
                socket.setTcpNoDelay(true);
                
                final OutputStream os = socket.getOutputStream();
                InputStream is = socket.getInputStream();
                
				// Blocks until the reply has been read, so onConnected gets the output stream only
				// after responseJSONObject is set.
				getPollingUrl(is);
                Log.d(TAG, "asdf");
                
                final String pollingUrl = responseJSONObject == null ? null : responseJSONObject.optString("callback_url", null);
                
                // connect complete, call our delegate
                handler.post(new Runnable() {
                	public void run() {
                		connectionListener.onConnected(os, pollingUrl);
                	}
                });
            } catch (IOException e) {
            	// Any connect or stream failure sets didError and calls onFailure; onConnected is
            	// not called in that case.
            	didError = true;
            	postFailure();
                Log.d(TAG, "IOException: ");
                e.printStackTrace();
            } catch (IllegalStateException e) {
            	didError = true;
            	postFailure();
                Log.d(TAG, "IllegalStateException: ");
                e.printStackTrace();
            } finally {
            	Log.d(TAG, "finallY");
            }
        }

        private void postFailure() {
        	handler.post(new Runnable() {
        		public void run() {
        			connectionListener.onFailure();
        		}
        	});
        }

    }
}
