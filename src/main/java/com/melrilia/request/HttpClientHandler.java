/*
 * Turns a Request into an HTTP GET or POST and returns the response body as a string. initHandler
 * must run before executeRequest. It builds the client, installs interceptors for gzip and the
 * User-Agent, and prepares the GET or POST from the request's URL, headers and body.
 * executeRequest then sends whichever one was prepared through HttpManager and reads the body. It
 * returns an empty string rather than throwing when nothing could be read.
 */
package com.melrilia.request;

import android.util.Log;

import com.melrilia.id.HttpManager;
import com.melrilia.id.IOUtilities;
import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * This class will have all http request handling
 *
 */
public class HttpClientHandler {
	protected static final String TAG = HttpClientHandler.class.getSimpleName();

	private final Request request;
	private DefaultHttpClient client;
	private HttpGet get;
	private HttpPost post;

	/**
	 * Stays GET unless initHandler finds a POST request; executeRequest uses it to choose between
	 * the get and post fields.
	 */
	private String requestMethod = "GET";

	public HttpClientHandler(Request request) {
		this.request = request;
	}

	public void initHandler() {
		client = new DefaultHttpClient();

		try {
			client.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(
						final HttpRequest request,
						final HttpContext context
						) throws HttpException, IOException {
					// Asks the server for gzip; the response interceptor below undoes the
					// compression, so readers of the entity see plain text.
					request.addHeader("Accept-Encoding", "gzip");
					request.addHeader("User-Agent", DataManager.getInstance().getUserAgent());
				}
			});

			client.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(
						final HttpResponse response,
						final HttpContext context
						) throws HttpException, IOException {
					HttpEntity entity = response.getEntity();
					Header ceheader = entity.getContentEncoding();
					if (ceheader != null) {
						HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++) {
							// Wraps the entity on the first gzip codec and returns at once, so a
							// header listing gzip twice does not decompress twice.
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								Logger.printMessage(TAG, "Found GZIP", 11);
								response.setEntity(new GzipDecompressingEntity(response.getEntity()));
								return;
							}
						}
					}
				}
			});
		} catch (Throwable t) {
			throw t;
		}

		// Only POST, in any letter case, selects the POST path; every other method string,
		// including PUT, ends up as a GET.
		if (this.request.getMethodType().equalsIgnoreCase("POST"))
		{
			requestMethod = "POST";
			this.initHttpPost();
		}
		else{
			this.initHttpGet();
		}

	}

	public String executeRequest()
	{
		HttpEntity entity = null;
		InputStream is =null;
		// Stays empty when the request was never prepared, when a protocol or I/O error is caught,
		// on out-of-memory, or when the response has no body, so callers get an empty string for
		// every failure.
		String response = "";
		HttpResponse httpResponse = null;
		try {

			if(requestMethod.equals("GET"))
			{
				if(get!=null){
					Log.v(TAG, "Get URL: "+get.getURI());
					httpResponse = HttpManager.execute(get);
				}
				else{
					return"";
				}
			}
			else{
				if(post!=null){
					Log.v(TAG, "Post URL: "+post.getURI());
					httpResponse = HttpManager.execute(post);
				}
				else{
					return "";
				}
			}

			entity = httpResponse.getEntity();

			if(entity != null)
			{
				is = entity.getContent();
				response = IOUtilities.streamToString(is);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e("MemoryException", "Out of memory error :(");
			System.gc();
		}finally{
			// Consuming the entity and closing the stream release the connection even when reading
			// failed part way.
			if(entity !=null){
				try { entity.consumeContent(); } catch (IOException e) { e.printStackTrace(); }
			}
			if(is !=null){
				IOUtilities.closeStream(is);
			}
		}
		return response;
	}


	private void initHttpGet() {
		// With a null or malformed URL no HttpGet is kept, so executeRequest returns an empty
		// string.
		if(this.request.getUrl()!=null){

			get = new HttpGet();

			try {
				Logger.printMessage(TAG, this.request.getUrl(), 11);
				get.setURI(new URI(this.request.getUrl()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
				get = null;
				return;
			}
			Hashtable<String, Object> ht = request.getHeader();
			if(ht!=null){
				String key;
				Object value;
				Enumeration<String> en = ht.keys();
				String strval;
				while(en.hasMoreElements())
				{
					key = en.nextElement();
					value = ht.get(key);

					// Turns each header value into text, for example Integer 30 becomes "30".
					// setHeader replaces any earlier header of the same name, and the Hashtable's
					// order is not defined.
					if(value instanceof Long)
						strval = String.valueOf(((Long)value).longValue());
					else if(value instanceof Integer)
						strval = String.valueOf(((Integer)value).intValue());
					else
						strval = String.valueOf(value);
					get.setHeader(key,strval);
				}
			}
		}
	}

	private void initHttpPost() {
		post = new HttpPost();
		try {
			post.setURI(new URI(request.getUrl()));
		} catch (URISyntaxException e) {
			// No HttpPost is kept, so executeRequest returns an empty string.
			e.printStackTrace();
			post = null;
			return;
		}
		StringEntity strEntity = null;
		try
		{

			// Encodes the post body as UTF-8; if that fails, strEntity stays null and the POST
			// goes out with no body.
			strEntity = new StringEntity(request.getPostData(), "UTF-8");


		}catch (java.nio.charset.UnsupportedCharsetException e)
		{
			//log this exception
			System.out.println("HTTPHelp : UnsupportedEncodingException : "+e);
		}
		post.setEntity(strEntity);

		Hashtable<String, Object> ht = request.getHeader();

		if(ht!=null){
			String key;
			Object value;
			Enumeration<String> en = ht.keys();
			String strval;
			while(en.hasMoreElements()){

				key = en.nextElement();
				value = ht.get(key);

				if(value instanceof Long)
					strval = String.valueOf(((Long)value).longValue());
				else if(value instanceof Integer)
					strval = String.valueOf(((Integer)value).intValue());
				else
					strval = String.valueOf(value);
				post.setHeader(key,strval);
			}
		}
	}

	/**
	 * Presents a gzip-compressed entity as its decompressed content by wrapping each getContent
	 * stream in a GZIPInputStream.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent()
				throws IOException, IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// The decompressed size is unknown until the stream is read, so -1 tells readers not
			// to trust the wrapped entity's compressed length.
			return -1;
		}
	}
}
