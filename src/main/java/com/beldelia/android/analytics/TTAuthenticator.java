/*
 * Gets a fresh session key from the analytics server for the app's secret key. authenticate blocks,
 * so it runs on a worker thread; it returns null when no key could be had.
 */
package com.beldelia.android.analytics;

import com.melrilia.id.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TTAuthenticator {

	private static final String AUTH_PATH = "api/v1/logger/authenticate/";

	private final String url;
	private final String secretKey;

	public TTAuthenticator(String baseUrl, String secretKey) {
		this.url = baseUrl + AUTH_PATH;
		this.secretKey = secretKey;
	}

	public String authenticate() {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("secret_key", secretKey));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = HttpManager.execute(post);
			String body = TTDataUploader.streamToString(response.getEntity().getContent());
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			return new JSONObject(body).getString("session_key");
		} catch (Exception e) {
			return null;
		}
	}
}
