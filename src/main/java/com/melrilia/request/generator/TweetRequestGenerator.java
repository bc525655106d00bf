/*
 * Builds the request for the tweets about a video.
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class TweetRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("video_tweets", bundle);
	}
}
