/*
 * Runs every HTTP request of the app (and of the analytics library) on one shared, thread-safe
 * client with connection and read timeouts. Callers release each response by consuming or closing
 * its entity. The client speaks plain HTTP only: Android's own copies of a few org.apache.http
 * classes (its hostname verifiers) hide the ones that the HTTPS socket factory needs.
 */
package com.melrilia.id;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManager {

	private static final int TIMEOUT_MILLIS = 20000;

	private static final HttpClient client;

	static {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(8));
		ConnManagerParams.setMaxTotalConnections(params, 16);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	private HttpManager() {
	}
}
