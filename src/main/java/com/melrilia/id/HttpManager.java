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
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpManager {

	private static final int TIMEOUT_MILLIS = 20000;

	private static final HttpClient client = HttpClientBuilder.create()
			.setDefaultRequestConfig(RequestConfig.custom()
					.setConnectTimeout(TIMEOUT_MILLIS)
					.setSocketTimeout(TIMEOUT_MILLIS)
					.build())
			.setConnectionManager(connections())
			.build();

	private static PoolingHttpClientConnectionManager connections() {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(8);
		connections.setMaxTotal(16);
		return connections;
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	private HttpManager() {
	}
}
