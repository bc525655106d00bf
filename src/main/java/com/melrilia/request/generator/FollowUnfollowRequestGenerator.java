/*
 * Builds the request that follows or unfollows a user (Bundle keys method and user_id).
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class FollowUnfollowRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return post("user/follow", bundle);
	}
}
