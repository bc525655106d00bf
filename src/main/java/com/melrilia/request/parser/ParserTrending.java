/*
 * Turns a trending response's results array into Trending objects and stores them in the
 * DataManager singleton. The isForHomeScreen flag picks the target. The home list is replaced on
 * each call, while the general list is extended, so repeated calls accumulate pages. Only
 * malformed JSON or a wrongly typed field gives 0. Responses whose error is not "false", or that
 * lack results, return 1 without storing anything.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.model.Trending;
import com.melrilia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for trending results
 */

public class ParserTrending implements Constants {

	private static final String TAG = ParserTrending.class.getSimpleName();
	private static final String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();

	public byte parseResponse(String action, String data,
			boolean isForHomeScreen) {
		byte result = 0;

		try {
			JSONObject jObject = new JSONObject(data);
			if (jObject.getString("error").equals("false")) {
				JSONArray resultsArr;
				ArrayList<Trending> trendingArr = new ArrayList<Trending>();
				if (jObject.has("results") && !jObject.isNull("results")) {
					resultsArr = jObject.getJSONArray("results");
					for (int i = 0; i < resultsArr.length(); i++) {
						Trending trending = new Trending();
						JSONObject jResult = resultsArr.getJSONObject(i);
						
						if(jResult.has("id") && !jResult.isNull("id")){
							trending.setId(jResult.getInt("id"));
						}
						
						if (jResult.has("name") && !jResult.isNull("name")) {
							trending.setName(jResult.getString("name"));
						}
						if (jResult.has("tagline") && !jResult.isNull("tagline")) {
							trending.setTagline(jResult.getString("tagline"));
						}
						if (jResult.has("thumbnail")
								&& !jResult.isNull("thumbnail")) {
							trending.setThumbnailUrl(jResult
									.getString("thumbnail"));
						}
						if (jResult.has("type") && !jResult.isNull("type")) {
							trending.setType(jResult.getString("type"));
						}
						if (jResult.has("when") && !jResult.isNull("when")) {
							trending.setWhen(jResult.getString("when"));
						}
						if (jResult.has("why") && !jResult.isNull("why")) {
							trending.setWhy(jResult.getString("why"));
						}
						trendingArr.add(trending);
					}
					if (isForHomeScreen) {
						dataManager.setTrendingHome(trendingArr);
					} else {
						// The first call finds no list and stores the new one; later calls append
						// to the list returned by getTrending.
						if (dataManager.getTrending() != null) {
							dataManager.getTrending().addAll(trendingArr);
						} else{
							dataManager.setTrending(trendingArr);
						}
					}
					result = 1;
				} else {
					Logger.debug(TAG, "*** Error in respoinse of trending. ***");
					// A missing results array still reports success, with nothing stored.
					result = 1;
				}
			} else {
				return 1;
			}
		} catch (JSONException e) {
			// Nothing is stored on this path, because the list is handed to DataManager only after
			// the loop finishes.
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
			result = 0;
		}
		return result;
	}
}
