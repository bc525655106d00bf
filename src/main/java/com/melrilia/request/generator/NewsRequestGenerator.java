/*
 * Builds the request for the news about a term.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class NewsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String term) {
		return get("news", params("term", term));
	}
}
