/*
 * Builds the trending request: "home" asks for the home screen's slides, a page number for that
 * page of the trending list.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class TrendingRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String term) {
		if ("home".equals(term))
			return get("trending_home", params());
		return get("trending", params("page", term));
	}
}
