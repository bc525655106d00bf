/*
 * Runs every HTTP request of the app (and of the analytics library) on one shared, thread-safe
 * client with connection and read timeouts. Callers release each response by consuming or closing
 * its entity.
 */
package com.melrilia.id;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpManager {

	private static final int TIMEOUT_MILLIS = 20000;

	private static final HttpClient client = HttpClientBuilder.create()
			.setDefaultRequestConfig(RequestConfig.custom()
					.setConnectTimeout(TIMEOUT_MILLIS)
					.setSocketTimeout(TIMEOUT_MILLIS)
					.build())
			.setMaxConnPerRoute(8)
			.setMaxConnTotal(16)
			.build();

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	private HttpManager() {
	}
}
