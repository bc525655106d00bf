/*
 * Parses a video-id lookup response and leaves its results in the DataManager singleton. Any
 * top-level "error" string is stored first. Then "results.matches" is read, giving either a single
 * video id, which also becomes the detail-screen id, or a list of ids, plus the commercial-ad flag
 * taken from the first match. The returned byte is 1 when ids were stored and 0 when no match was
 * found.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse search response from server to get VideoId and store it in
 * dataManager
 */

public class ParserVideoIdResult implements Constants {

	private final static String TAG = ParserVideoIdResult.class.getSimpleName();
	private final static String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();

	public byte parseResponse(final String action, final String jsonResponse) {

		byte result = 0;
		JSONObject jObject = null;
		Log.v(TAG, "data: " + jsonResponse);

		try {
			jObject = new JSONObject(jsonResponse);
			final String errMsg = jObject.getString("error");
			dataManager.storeObject("lasterrormessage", errMsg);

		} catch (JSONException e) { // no error field present, or no JSON at all
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
			// if no error we set result to success; data that would not parse stays a failure.
			if (jObject != null)
				result = 1;
		}

		// The 1 set by the missing-error path is overwritten on every branch below except an
		// exception, so a response without "error" and with malformed results still returns 1.
		try {

			// get matches
			jObject = jObject.getJSONObject("results");

			final JSONArray matchesArray = jObject.getJSONArray("matches");
			int arrayLength = matchesArray.length();
			Log.v("PollingManager", "parseResponse(): matchesArray[" + arrayLength + "]");

			// A single empty-string match is treated as no match, the same as an empty array.
			if (arrayLength == 1  && "".equals(matchesArray.get(0).toString())) {
				result = 0;
			} else if (arrayLength > 0) {
				String videoID = "";
				ArrayList<String> videoIDsList = null;
				try {
					// Matches are first read as objects carrying "VideoId"; optBoolean yields
					// false when is_commercial_ad is absent.
					if (arrayLength <= 1) {
						Log.d(TAG, "parseResponse(): matches array length = 1");
						final JSONObject item = matchesArray.getJSONObject(0);
						videoID = item.getString("VideoId");
						Log.d(TAG, "parseResponse(): video ID = " + videoID);
						boolean isCommercialAd = item.optBoolean("is_commercial_ad");
						Log.d(TAG, "parseResponse(): isCommercialAd = " + isCommercialAd);
						dataManager.setIsCommercialAd(isCommercialAd);
					} else {
						Log.d(TAG, "parseResponse(): matchesArray[" + arrayLength + "]");
						videoIDsList = new ArrayList<String>();
						for (int i = 0; i < arrayLength; i++) {
							final JSONObject item = matchesArray.getJSONObject(i);
							Log.d(TAG, "parseResponse(): video ID (" + i + ") = " + item.getString("VideoId"));
							// Only the first match decides the commercial-ad flag for the whole
							// result set.
							if (i == 0) {
								boolean isCommercialAd = item.optBoolean("is_commercial_ad");
								Log.d(TAG, "parseResponse(): isCommercialAd = " + isCommercialAd);
								dataManager.setIsCommercialAd(isCommercialAd);
							}
							videoIDsList.add(item.getString("VideoId"));
						}
					} 
				} catch (JSONException e) {
					// if is video id only
					videoID = matchesArray.get(0).toString();

					// When matches are plain id strings, getJSONObject throws and the first
					// element is taken as the id; in a multi-element array of strings the
					// remaining ids are ignored.
					dataManager.storeObject("video_id_search_result", videoID);
					dataManager.setVideoIdForDetailScreen(videoID);
					Logger.printMessage(TAG, "**** Exception caught, only video id is sent by server ****" + matchesArray.get(0).toString(), 11);
				}
				
				// differenciating if it is an array of ids or single id
				if (videoIDsList != null && videoIDsList.size() > 0) {
					// The list is stored only when it holds ids; otherwise the single id is
					// stored, so after the string fallback it is stored a second time.
					dataManager.storeObject("video_id_search_result_list", videoIDsList);
					Logger.printMessage(TAG, "**** storing ids list *****", 11);
				} else {

					dataManager.storeObject("video_id_search_result", videoID);
					Logger.printMessage(TAG, "**** storing single id *****", 11);

					// set video for video detail screen;
					dataManager.setVideoIdForDetailScreen(videoID);
				}

				Log.v("PollingManager", "Video Id for detail screen: " + videoID);
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
			// The result keeps whatever value it had before the failure: 1 if the response parsed
			// and had no "error" field, otherwise 0.
			e.printStackTrace();
		}
		return result;
	}
}
