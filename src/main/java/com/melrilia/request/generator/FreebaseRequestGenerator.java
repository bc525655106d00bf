/*
 * Builds the request for the encyclopaedia data of a term.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class FreebaseRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String term) {
		return get("freebase", params("term", term));
	}
}
