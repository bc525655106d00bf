/*
 * The clip upload and the polling for its verdict. An uploaded clip (multipart, part "clip") is
 * recognised at once by the catalogue's signatures. The reply holds the verdict, for
 * RequestProcessor.uploadVideo, which reads it directly, and a polling URL, for PollingManager,
 * which polls it. A polling URL carries the matches and the time the verdict is ready, so any
 * route may hand one out (pollingUrl): until that time a poll answers time_to_wait in seconds,
 * then the verdict.
 */
package com.melrilia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ClipUploads {

	/** How long the stand-in takes to identify a clip, as pollers see it. */
	static final long IDENTIFY_MILLIS = 1000;

	public static void register(StandInServer server) {
		server.on("upload", call -> {
			List<JsonObject> matches = server.catalogue.recognise(call.body);
			JsonObject answer = verdict(matches);
			answer.addProperty("callback_url", pollingUrl(server, matches));
			return answer;
		});
		server.on("poll", call -> {
			long wait = Long.parseLong(call.param("ready")) - System.currentTimeMillis();
			if (wait > 0)
				return ApiRoutes.object("error", false, "time_to_wait", (wait + 999) / 1000);
			List<JsonObject> matches = new ArrayList<JsonObject>();
			for (String id : call.param("matches").split(","))
				if (server.catalogue.video(id) != null)
					matches.add(server.catalogue.video(id));
			return verdict(matches);
		});
	}

	/** Where the verdict on these matches can be polled from, ready in IDENTIFY_MILLIS. */
	public static String pollingUrl(StandInServer server, List<JsonObject> matches) {
		StringBuilder ids = new StringBuilder();
		for (JsonObject video : matches)
			ids.append(ids.length() > 0 ? "," : "").append(video.get("video_id").getAsString());
		return server.baseUrl() + "/poll?matches=" + ids + "&ready=" + (System.currentTimeMillis() + IDENTIFY_MILLIS);
	}

	/** The verdict as ParserVideoIdResult reads it; no matches means no match. */
	public static JsonObject verdict(List<JsonObject> matches) {
		JsonArray found = new JsonArray();
		for (JsonObject video : matches)
			found.add(ApiRoutes.object("VideoId", video.get("video_id"), "is_commercial_ad",
					video.has("is_commercial_ad") && video.get("is_commercial_ad").getAsBoolean()));
		return ApiRoutes.object("results", ApiRoutes.object("matches", found));
	}
}
