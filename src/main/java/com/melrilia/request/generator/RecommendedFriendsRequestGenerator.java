/*
 * Builds the request for the people the user might follow (Bundle key type).
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class RecommendedFriendsRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("user/recommendations", bundle);
	}
}
