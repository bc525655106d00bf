/*
 * Builds the video lookup request: by the Bundle of a detail screen, by one id, or, with no
 * argument, by the ids that the last video identification left in DataManager.
 */
package com.melrilia.request.generator;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrilia.model.DataManager;
import com.melrilia.request.Request;

import java.util.ArrayList;

public class VideoDetailRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest() {
		DataManager dataManager = DataManager.getInstance();
		Object ids = dataManager.getObject("video_id_search_result_list");
		if (ids == null)
			return generateRequest((String) dataManager.getObject("video_id_search_result"));
		return generateRequest(TextUtils.join(",", (ArrayList<?>) ids));
	}

	public Request generateRequest(Bundle bundle) {
		return get("video_lookup", bundle);
	}

	public Request generateRequest(String videoId) {
		return get("video_lookup", params("video_id", videoId));
	}
}
