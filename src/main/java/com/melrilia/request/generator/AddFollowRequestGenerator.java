/*
 * Builds the request that adds a term to the topics the user follows.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class AddFollowRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String term) {
		return post("follows_add", params("term", term));
	}
}
