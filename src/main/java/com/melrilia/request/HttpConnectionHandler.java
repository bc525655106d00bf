/*
 * Wraps one HTTP or HTTPS request to serverPath, which is opened lazily. Callers first set the
 * headers, the body (string, bytes or stream), the method and the timeouts. The first call to any
 * response accessor then runs makeHttpRequest, which opens the connection, applies that state and
 * streams the body. Later accessors reuse the same connection until close() releases the streams
 * and nulls it. A call after close() therefore opens a new connection.
 */
package com.melrilia.request;

import com.melrilia.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpConnectionHandler implements HostnameVerifier{
	
	private static final String TAG = HttpConnectionHandler.class.getSimpleName();
	
	/**
	 * Request body; its presence forces POST. makeHttpRequest drains and closes it.
	 */
	private  InputStream postDataStream;
	/**
	 * Header name to value; a second setHeader with the same name replaces the first, and
	 * Hashtable rejects null names or values.
	 */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	private  String requestMethod = "GET";
	/**
	 * Both in seconds; makeHttpRequest multiplies by 1000, so the default 60 becomes 60000 ms.
	 */
	private  int connectTimeout = 60,readTimeout=60;
	private  String serverPath =null;
	/**
	 * Null until the first accessor runs makeHttpRequest; close() resets it to null.
	 */
	private  HttpURLConnection httpURLConnection;
	/**
	 * Only the stream handed out by getInputStream is kept here, so close() can close it.
	 */
	private  InputStream is;
	private  DataOutputStream os;
	
	
	public HttpConnectionHandler(String serverPath){
		this.serverPath = serverPath;
	}
	
	
	/**
	 * Encodes as UTF-8, falling back to the platform charset; a null argument leaves any earlier
	 * body in place.
	 */
	public void setPostData(String postData){
		if(postData != null){		
			try {
				postDataStream = new ByteArrayInputStream(postData.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				postDataStream = new ByteArrayInputStream(postData.getBytes());
			}
		}
	}
	
	public void setPostDataStream(InputStream postDataStream){
		this.postDataStream = postDataStream;
	}
	
	public void setPostData(byte[] postData){
		if(postData != null)
			this.postDataStream = new ByteArrayInputStream(postData);
	}
	
	public void setHeader(String headerName,String headerValue){
		headers.put(headerName, headerValue);
	}
	
	/**
	 * Gets the InputStream object for input stream manipulation
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException{
		try {
			if (httpURLConnection==null) {
				makeHttpRequest();
			}
			is = httpURLConnection.getInputStream();
		} catch (IOException e) {
			throw e;
		}
		return is;
	}
	
	/**
	 * Returns the body only for a 200 response; for any other code, or when reading fails, it
	 * returns null.
	 */
	public byte[] getResponseAsBytes() throws Exception{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		byte[] responseBytes = null;
		if (httpURLConnection != null){
			int responseCode =getResponseCode();
			try{
				if (responseCode==HttpURLConnection.HTTP_OK){
					int length =httpURLConnection.getContentLength();
					InputStream is =httpURLConnection.getInputStream();
					
					// A Content-Length of -1 (unknown, e.g. chunked) or 0 means the size is not
					// known, so the body is copied in 1024-byte chunks until read returns -1.
					if (length <= 0) {
						ByteArrayOutputStream  outStream = new ByteArrayOutputStream ();  
						byte[] localData;
						localData = new byte[1024];
						int numOfBytesRead;
						numOfBytesRead = 0;
				        while ((numOfBytesRead = is.read(localData, 0, localData.length)) != -1) {  
				         	outStream.write (localData, 0, numOfBytesRead);  
				        }  
				        responseBytes = outStream.toByteArray();  
				        outStream.close();  
				        return  responseBytes;
					}
					// With a known length, e.g. 5000, the buffer is exactly 5000 bytes and partial
					// reads are repeated at the advancing offset until it is full.
					responseBytes = new byte[length];
					int actual = 0;
					int bytesread = 0;
					while (bytesread != length && actual != -1) {
						int remaining = length - bytesread;
						try{
							actual = is.read(responseBytes, bytesread, remaining);
							bytesread += actual;
						}catch(IOException ioe){
							// A timeout or network error ends the read; the body is incomplete.
							throw ioe;
						}
					}
				}
			}catch(IOException io){
				responseBytes = null;
			}
		}
		return responseBytes;
	}
	
	/**
	 * Same flow as getResponseAsBytes, but the body is read through a gzip decoder. The header's
	 * Content-Length counts the compressed bytes, so the decoded body is read until its end.
	 */
	public byte[] getGZIPResponseAsBytes() throws Exception{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		byte[] responseBytes = null;
		if (httpURLConnection != null){
			int responseCode =getResponseCode();
			try{
				if (responseCode==HttpURLConnection.HTTP_OK){
					int length = -1;
					InputStream istream =httpURLConnection.getInputStream();
					// GZIPInputStream reads the gzip header here; a body that is not gzip throws a
					// ZipException (an IOException), which the catch below absorbs, so null is
					// returned.
					GZIPInputStream is = new GZIPInputStream(istream);
					Logger.printMessage(TAG, "Found GZIP response", 11);
										
					if (length <= 0) {
						ByteArrayOutputStream  outStream = new ByteArrayOutputStream ();  
						byte[] localData;
						localData = new byte[1024];
						int numOfBytesRead;
						numOfBytesRead = 0;
						while ((numOfBytesRead = is.read(localData, 0, localData.length)) != -1) {  
							outStream.write (localData, 0, numOfBytesRead);  
						}  
						responseBytes = outStream.toByteArray();  
						outStream.close();  
						return  responseBytes;
					}
					responseBytes = new byte[length];
					int actual = 0;
					int bytesread = 0;
					while (bytesread != length && actual != -1) {
						int remaining = length - bytesread;
						try{
							actual = is.read(responseBytes, bytesread, remaining);
							bytesread += actual;
						}catch(IOException ioe){
						}
					}
				}
			}catch(IOException io){
			}
		}
		return responseBytes;
	}

	
	/**
	 * Fills charArray from offset with up to len decoded chars and returns the count; it returns
	 * -1 only when end of input is hit before any char.
	 */
	private int readUTFChar(InputStream is, char[] charArray, int offset,
			int len) throws IOException {
		int count = 0;

		while (count < len) {
			int c = getUtf8DecodedChar(is);

			if (c != -1) {
				charArray[count + offset] = (char) c;
				count++;
				continue;
			}

			if (count == 0) {
				count = -1;
			}

			break;
		}
		return count;
	}

	
	/**
	 * Decodes one UTF-8 sequence by testing the sign-extended lead byte: >>7 == 0 is one byte, >>5
	 * == -2 is 110xxxxx, >>4 == -2 is 1110xxxx.
	 */
	private int getUtf8DecodedChar(InputStream is) throws IOException {
		is.available();
		byte firstByte = (byte) is.read();

		int retval;

		if (firstByte >> 7 == 0) {
			retval = firstByte;
		} else if (firstByte >> 5 == -2) {
			is.available();
			byte secondByte = (byte) is.read();
			// Example: 0xC3 0xA9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 | 41 = 233.
			retval = (((firstByte & 31) << 6) | (secondByte & 63));
		} else if (firstByte >> 4 == -2) {
			is.available();
			byte secondByte = (byte) is.read();
			byte thirdByte = (byte) is.read();
			retval = ((firstByte & 15) << 12) | ((secondByte & 63) << 6) | (thirdByte & 63);
		} else if (firstByte >> 3 == -2) {
			is.read();
			is.read();
			is.read();
			// Four-, five- and six-byte leads skip their continuation bytes and yield '?', as they
			// do not fit in a char.
			retval = '?';
		} else if ((firstByte >> 2) == -2) {
			is.read();
			is.read();
			is.read();
			is.read();
			retval = '?';
		} else if ((firstByte >> 1) == -2) {
			is.read();
			is.read();
			is.read();
			is.read();
			is.read();
			retval = '?';
		} else {
			// End of stream reads as -1, whose byte is -1 and matches no branch, so -1 signals end
			// to readUTFChar.
			retval = -1;
		}
		return retval;
	}
	
	
	public String getHeaderField(String httpHeader)throws IOException{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		return httpURLConnection.getHeaderField(httpHeader);
	}


	/**
	 * Keeps only the first value of each header and skips the null key of the status line; returns
	 * null when the connection reports no headers.
	 */
	public Hashtable<String,String> getAllHttpHeaders()throws IOException{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		Hashtable<String,String> retVal = null;
		Iterator<String> keyIter = null;
		Iterator<List<String>> valIter = null;
		Map<String,List<String>> headers = httpURLConnection.getHeaderFields();
		if(!headers.isEmpty()){
			retVal = new Hashtable<String,String>();
			Set<String> keys = headers.keySet();
			Collection<List<String>> val = headers.values();
			keyIter = keys.iterator();
			valIter = val.iterator();
			while(keyIter.hasNext()){
				String key = keyIter.next();
				// The keySet and values views of one map iterate in matching order, so the two
				// iterators stay paired.
				List<String> valueList = valIter.next(); 
				Iterator<String> valueIterator = valueList.iterator();
				String value;
				if(valueIterator.hasNext()){
					value= valueIterator.next();
				}else{
					value = null;
				}
				// Hashtable accepts no null keys (status line) or values
				if(key != null && value != null){
					retVal.put(key, value);
				}
			}

		}
		return retVal;
	} 

	
	public int getResponseCode() throws IOException{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		return httpURLConnection.getResponseCode();
	}


	public String getResponseMessage() throws IOException{
		if (httpURLConnection==null) {
			makeHttpRequest();
		}
		return httpURLConnection.getResponseMessage();
	}


	/**
	 * Uses addRequestProperty, so these headers are added alongside any the connection already
	 * carries rather than replacing them.
	 */
	private void writeHeaders(URLConnection urlConn,Hashtable<String,String> headers){
		if (headers!=null) {
			if (headers.size() >0) {
				Enumeration<String> keyEnum = headers.keys();
				Enumeration<String> valEnum = headers.elements();
				while (keyEnum.hasMoreElements()) {
					String key=keyEnum.nextElement();
					String val=valEnum.nextElement();
					urlConn.addRequestProperty(key, val);			
				}		 		
			}
		}
	}


	
	
	private void makeHttpRequest() throws IOException{
		URL url =new URL(serverPath);
		
		// The prefix test is case-sensitive; for HTTPS this object is installed as the hostname
		// verifier.
		if ( serverPath.startsWith("https")) {
			 httpURLConnection = (HttpsURLConnection) url.openConnection();
			 ((HttpsURLConnection)httpURLConnection).setHostnameVerifier(this);
		} else {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		}
		// Any body switches the method to POST, overriding setRequestMethod.
		if (postDataStream!=null) {
			setRequestMethod("POST");
		}
		else{
			// Without a body, keep-alive is turned off through a system property, which affects
			// every later connection in the JVM.
			System.setProperty("http.keepAlive", "false");
		}
		httpURLConnection.setRequestMethod(requestMethod);

		if (headers!= null && headers.size() > 0) {
			writeHeaders(httpURLConnection,headers);
		}

		httpURLConnection.setConnectTimeout(connectTimeout*1000);;
		httpURLConnection.setReadTimeout(readTimeout*1000);	

		// Any body is written, however short; setDoOutput must precede getOutputStream.
		if (postDataStream != null) {
			if (!httpURLConnection.getDoOutput()) {
				httpURLConnection.setDoOutput(true);
			}
			httpURLConnection.setUseCaches (false);
			httpURLConnection.setRequestProperty ("Connection", "Keep-Alive");

			// Copies the body in 32 KB chunks; the finally block closes the source stream whether
			// the copy succeeds or throws.
			os =new DataOutputStream   (httpURLConnection.getOutputStream());
			byte[] chunkData = new byte[32*1024];
			try{
				while (true) {
					int len = postDataStream.read(chunkData);
					if (-1 == len ) {
						break;
					}
					os.write(chunkData, 0,len);
				}
			}
			catch(Exception ex){
				throw ex; 
			}
			finally{
				try{
					if(postDataStream != null){
						postDataStream.close();
					}
				}catch(Exception ex){
					Logger.printMessage(TAG, getClass().getSimpleName()+"-makeHttpRequest() - Error closing stream " + ex.toString(), 21);
				}
			}
			os.flush();
		}
	}


	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	
	/**
	 * Each resource is closed in its own try so one failure does not stop the rest; all three
	 * fields end null.
	 */
	public void close() {
		try {
			if(is!=null){
				is.close();
			}
		} catch (Exception io) {
		}finally{
			is = null;
		}
		try {
			if(os!=null){
				os.close();
			}
		} catch (Exception io) {
		}finally{
			os = null;
		}
		try {
			if(httpURLConnection!=null){
				httpURLConnection.disconnect();
			}
		} catch (Exception io) {
		}finally{
			httpURLConnection = null;
		}
	}

	
	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Accepts only POST, GET and HEAD; takes effect only if called before the connection is made.
	 */
	public void setRequestMethod(String requestMethod) throws IllegalArgumentException {
		if("POST".equals(requestMethod)){
			this.requestMethod = "POST";
		}else if("GET".equals(requestMethod)){
			this.requestMethod = "GET";
		}else if("HEAD".equals(requestMethod)){
			this.requestMethod = "HEAD";
		}else{
			throw new IllegalArgumentException("Not a standard request method");
		}
	}

	
	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}


	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Delegates every check to the platform's default HTTPS hostname verifier.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
	
	public void freeResources(){
		
	}
	
}
