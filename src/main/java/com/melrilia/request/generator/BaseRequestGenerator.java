/*
 * What the request generators share: a Request on the API server that env.properties names, whose
 * path is the action name that ParserController dispatches on. A GET carries its parameters in the
 * query string, a POST in a form body with its Content-Type header; both are URL-encoded. Every
 * request carries the Facebook token, the caller's own or else the one DataManager holds, by which
 * the server knows the user.
 */
package com.melrilia.request.generator;

import android.net.Uri;
import android.os.Bundle;

import com.melrilia.android.util.Env;
import com.melrilia.model.DataManager;
import com.melrilia.request.Request;

import java.util.Hashtable;

abstract class BaseRequestGenerator {

	private static final String FB_ACCESS_TOKEN = "fb_access_token";

	/** A Bundle of parameters from key and value pairs. */
	static Bundle params(String... keysAndValues) {
		Bundle params = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2)
			params.putString(keysAndValues[i], keysAndValues[i + 1]);
		return params;
	}

	static Request get(String action, Bundle params) {
		return new Request(Env.getApiServerUrl() + "/" + action + "?" + encode(params), action, "GET", null, null);
	}

	static Request post(String action, Bundle params) {
		Hashtable<String, Object> header = new Hashtable<String, Object>();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		return new Request(Env.getApiServerUrl() + "/" + action, action, "POST", encode(params), header);
	}

	private static String encode(Bundle params) {
		StringBuilder form = new StringBuilder();
		if (!params.containsKey(FB_ACCESS_TOKEN))
			form.append(FB_ACCESS_TOKEN).append('=').append(Uri.encode(DataManager.getInstance().getFBAccessToken()));
		for (String key : params.keySet()) {
			if (params.get(key) == null)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(params.get(key))));
		}
		return form.toString();
	}
}
