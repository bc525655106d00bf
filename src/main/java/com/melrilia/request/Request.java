/*
 * One API request as a generator builds it: the full URL (with the query string for a GET), the
 * action name that ParserController dispatches on, GET or POST, the POST body and extra headers.
 */
package com.melrilia.request;

import java.util.Hashtable;

public class Request {

	private final String url;
	private final String action;
	private final String methodType;
	private final String postData;
	private final Hashtable<String, Object> header;

	public Request(String url, String action, String methodType, String postData, Hashtable<String, Object> header) {
		this.url = url;
		this.action = action;
		this.methodType = methodType;
		this.postData = postData;
		this.header = header;
	}

	public String getUrl() {
		return url;
	}

	public String getAction() {
		return action;
	}

	public String getMethodType() {
		return methodType;
	}

	public String getPostData() {
		return postData;
	}

	public Hashtable<String, Object> getHeader() {
		return header;
	}
}
