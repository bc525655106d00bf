/*
 * Builds the request that removes a topic from those the user follows.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class UnfollowRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String topic) {
		return post("follows_remove", params("term", topic));
	}
}
