/*
 * Builds the video search request from SearchScreen's Bundle: query, page, safe level and filters.
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class SearchVideoRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("video_search", bundle);
	}
}
