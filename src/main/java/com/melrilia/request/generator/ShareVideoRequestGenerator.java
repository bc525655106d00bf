/*
 * Builds the request that shares a video on Facebook (Bundle keys video_id and message).
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class ShareVideoRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return post("user/share", bundle);
	}
}
