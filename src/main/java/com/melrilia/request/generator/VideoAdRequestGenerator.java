/*
 * Builds the request for the commercial of a video (Bundle key video_id).
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class VideoAdRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("video_ad", bundle);
	}
}
