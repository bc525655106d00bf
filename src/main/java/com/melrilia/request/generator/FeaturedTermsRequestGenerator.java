/*
 * Builds the request for the featured search terms.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class FeaturedTermsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest() {
		return get("featured_terms", params());
	}
}
