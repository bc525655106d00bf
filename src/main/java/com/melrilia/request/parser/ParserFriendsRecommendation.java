/*
 * Turns a friend-recommendation response into a RecommendedFriends object holding a People list,
 * and stores it in the DataManager singleton. It first reads the error field as a string. When
 * that field is not "false", it stores the message field under lasterrormessage. Otherwise it
 * reads results.people entry by entry. Returns 1 only when the people array was present and
 * parsed.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.model.People;
import com.melrilia.model.RecommendedFriends;
import com.melrilia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserFriendsRecommendation implements Constants {

	private static final String TAG = ParserFriendsRecommendation.class.getSimpleName();
	private static final String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();

	public byte parseResponse(String action, String data) {
		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);

			// getString throws when error is absent, which lands in the catch and returns 0; a
			// JSON boolean false reads back as the string "false".
			String errMsg = jObject.getString("error");
			if (errMsg.equals("false")) {

				if (jObject.has("results") && !jObject.isNull("results")) {
					JSONObject resultsObject = jObject.getJSONObject("results");
					RecommendedFriends recommendedFriends = new RecommendedFriends();
					if (resultsObject.has("matching_results") && !resultsObject.isNull("matching_results")) {
						// Overwritten below by the list size whenever a people array exists.
						recommendedFriends.setMatchingResults(resultsObject.getInt("matching_results"));
					}
					if (resultsObject.has("people") && !resultsObject.isNull("people")) {
						JSONArray resultsArr = resultsObject.getJSONArray("people");
						ArrayList<People> peopleList = new ArrayList<People>();
						for (int i = 0; i < resultsArr.length(); i++) {
							JSONObject jResult = resultsArr.getJSONObject(i);
							People people = new People();										
							if (jResult.has("id") && !jResult.isNull("id")) {
								people.setId(jResult.getInt("id"));
							}
							
							if (jResult.has("name") && !jResult.isNull("name")) {
								people.setName(jResult.getString("name"));								
							}
							
							if (jResult.has("tagline") && !jResult.isNull("tagline")) {
								people.setTagline(jResult.getString("tagline"));								
							}
							
							if (jResult.has("thumbnail") && !jResult.isNull("thumbnail")) {
								people.setThumbnailUrl(jResult.getString("thumbnail"));								
							}
							
							if (jResult.has("liked") && !jResult.isNull("liked")) {
								people.setLiked(jResult.getBoolean("liked"));								
							}

							peopleList.add(people);
						}
						
						recommendedFriends.setPeopleList(peopleList);
						// The stored count is the number of parsed entries, e.g. 3 for a
						// three-element people array, not the server's matching_results.
						recommendedFriends.setMatchingResults(peopleList.size());
						dataManager.setRecommendedFriends(recommendedFriends);
						// Without a people array, result stays 0 and nothing is stored, even when
						// error is false.
						result = 1;
					}
				} else {
					Logger.debug(TAG, "*** Error in respoinse of trending. *****");
				}
			} else {
				// The server's message text, not the error flag itself, is what the screen shows.
				dataManager.storeObject("lasterrormessage", jObject.getString("message"));
			}
		} catch (JSONException e) {
			// Malformed JSON or a wrongly typed field gives 0; nothing has been stored yet,
			// because setRecommendedFriends is the last step of the success path.
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
			result = 0;
		}
		return result;
	}
}
