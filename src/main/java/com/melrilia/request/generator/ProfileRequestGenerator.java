/*
 * Builds the request for a user's profile and activity (Bundle key user_id; the signed-in user's
 * own without it).
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class ProfileRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("user/activity", bundle);
	}
}
