/*
 * Builds the request for the search suggestions that start with what the user typed.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class SuggestionsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String typed) {
		return get("suggestions", params("query_string", typed));
	}
}
