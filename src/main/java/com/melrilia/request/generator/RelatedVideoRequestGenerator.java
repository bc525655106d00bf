/*
 * Builds the request for the videos related to a video.
 */
package com.melrilia.request.generator;

import com.melrilia.request.Request;

public class RelatedVideoRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(String videoId) {
		return get("related_videos", params("video_id", videoId));
	}
}
