/*
 * Builds the request for a page of the videos recommended to the signed-in user.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class RecommendationsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(int page) {
		return get("recommendations_get", params("page", String.valueOf(page)));
	}
}
