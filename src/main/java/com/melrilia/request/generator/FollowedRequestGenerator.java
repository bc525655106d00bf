/*
 * Builds the request for the topics the user follows, or for more of them.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class FollowedRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest() {
		return get("follows", params());
	}

	public Request generateRequest(String method) {
		return get("follows", params("method", method));
	}
}
