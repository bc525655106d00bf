/*
 * Builds the request for the user's watch history.
 */
package com.melrilia.request.generator;

import android.os.Bundle;

import com.melrilia.request.Request;

public class HistoryRequestGenerator extends BaseRequestGenerator {

	public Request generateRequest(Bundle bundle) {
		return get("history_get", bundle);
	}
}
