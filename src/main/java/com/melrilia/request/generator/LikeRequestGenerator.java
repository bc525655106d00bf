/*
 * Builds the request that likes or unlikes a video (video_id, show_id, season, episode) or an
 * entity (card_id); Bundle key method is "like" or "unlike".
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class LikeRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return post("user/like", bundle);
	}
}
