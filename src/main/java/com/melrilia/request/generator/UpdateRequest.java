/*
 * Builds HomeScreen's update check: the server answers with the latest version of the app, which
 * CheckUpdate reads itself.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class UpdateRequest extends BaseRequestGenerator {

	public Request generateRequest() {
		return get("update", params());
	}
}
