/*
 * Builds the request for the user's queue of videos to watch, by a Bundle or by page.
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class QueueRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("queue_get", bundle);
	}

	public Request generateRequest(int page) {
		return get("queue_get", params("page", String.valueOf(page)));
	}
}
