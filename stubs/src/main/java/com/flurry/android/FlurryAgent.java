/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), an outside analytics
 * service: sessions and events are only written to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended: " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}
