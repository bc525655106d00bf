/*
 * Parses a user/activity response into a UserProfile with its stats and activity feed, and stores
 * it in the DataManager singleton. An error response yields 3 for error_code 1; any other error
 * code yields 0 and saves the message under lasterrormessage. On success it reads results.user,
 * the optional stats object and the activity array into one new profile. The profile is stored
 * only after every field has parsed, so a JSONException partway leaves the previous profile in
 * place and returns 0.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.model.UserActivity;
import com.melrilia.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserProfile {

	private final String TAG = ParserProfile.class.getSimpleName();
	private final String NO_ERROR = "No error";
	private final DataManager dataManager;

	// Constructor
	public ParserProfile() {
		dataManager = DataManager.getInstance();
	}

	public byte parseResponse(String action, String data) {
		// Logs the whole raw body at verbose level.
		Log.v(TAG, data);
		byte result = 0;
		JSONObject jObject;
		try {
			jObject = new JSONObject(data);
			String errMsg = jObject.getString("error");
			if (errMsg.equals("true")) {
				// optInt gives 0 when error_code is absent or not numeric, so such errors take the
				// message branch.
				Integer errorCode = jObject.optInt("error_code");
				if (errorCode == 1) {
					// error due to the invalid facebook access token
					Logger.printMessage(TAG, "Invalid FB access token", Log.ERROR);
					result = 3;
				} else {
					// getString throws if message is missing, which reaches the catch and returns
					// 0 without storing a message.
					String errResponse = jObject.getString("message");
					dataManager.storeObject("lasterrormessage", errResponse);
					Logger.printMessage(TAG, errResponse, Log.ERROR);
					result = 0;
				}
			} else {
				UserProfile userProfile = new UserProfile();
				// A missing results or user object returns 0 and stores nothing, even though error
				// was not "true".
				if (!jObject.has("results")) {
					return result;
				}
				JSONObject resultsObject = jObject.getJSONObject("results");

				if (!resultsObject.has("user")) {
					return result;
				}
				JSONObject jsonTemp = resultsObject.getJSONObject("user");

				if (jsonTemp.has("name") && !jsonTemp.isNull("name")) {
					userProfile.setUserName(jsonTemp.getString("name"));
				}

				if (jsonTemp.has("tagline") && !jsonTemp.isNull("tagline")) {
					userProfile.setTagline(jsonTemp.getString("tagline"));
				}

				if (jsonTemp.has("following") && !jsonTemp.isNull("following")) {
					// This boolean goes through setFollowing; a stats.following count later goes
					// through the integer overload of the same setter.
					userProfile.setFollowing(jsonTemp.getBoolean("following"));
				}

				if (jsonTemp.has("thumbnail") && !jsonTemp.isNull("thumbnail")) {
					userProfile.setUserImageUrl(jsonTemp.getString("thumbnail"));
				}

				if (jsonTemp.has("user_id") && !jsonTemp.isNull("user_id")) {
					int userId = jsonTemp.getInt("user_id");
					// user_id is read as an int and kept as its decimal string, e.g. 42 becomes
					// "42".
					String id = Integer.toString(userId);
					userProfile.setUserId(id);
				}
				if (jsonTemp.has("is_you") && !jsonTemp.isNull("is_you")) {
					userProfile.setMyProfile(jsonTemp.getBoolean("is_you"));
				}

				if (resultsObject.has("stats") && !resultsObject.isNull("stats")) {

					jsonTemp = resultsObject.getJSONObject("stats");

					if (jsonTemp.has("following") && !jsonTemp.isNull("following")) {
						userProfile.setFollowing(jsonTemp.getInt("following"));
					}

					if (jsonTemp.has("followers") && !jsonTemp.isNull("followers")) {
						userProfile.setFollowers(jsonTemp.getInt("followers"));
					}

					if (jsonTemp.has("liked") && !jsonTemp.isNull("liked")) {
						userProfile.setLiked(jsonTemp.getInt("liked"));
					}

					if (jsonTemp.has("watched") && !jsonTemp.isNull("watched")) {
						userProfile.setWatched(jsonTemp.getInt("watched"));
					}
				}

				if (resultsObject.has("activity") && !resultsObject.isNull("activity")) {

					JSONArray jsonActivities = resultsObject.getJSONArray("activity");
					for (int i = 0; i < jsonActivities.length(); i++) {

						JSONObject jsonTEmp2 = jsonActivities.getJSONObject(i);
						UserActivity activity = new UserActivity();

						if (jsonTEmp2.has("who") && !jsonTEmp2.isNull("who")) {
							activity.setWho(jsonTEmp2.getString("who"));
						}

						if (jsonTEmp2.has("type") && !jsonTEmp2.isNull("type")) {
							activity.setType(jsonTEmp2.getInt("type"));
						}

						if (jsonTEmp2.has("when") && !jsonTEmp2.isNull("when")) {
							activity.setWhen(jsonTEmp2.getString("when"));
						}

						// Only one of liked, watched or followed is taken, in that order, so an
						// entry carrying both liked and watched keeps only liked.
						if (jsonTEmp2.has("liked") && !jsonTEmp2.isNull("liked")) {
							activity.setLiked(jsonTEmp2.getBoolean("liked"));
						} else if (jsonTEmp2.has("watched") && !jsonTEmp2.isNull("watched")) {
							activity.setWatched(jsonTEmp2.getBoolean("watched"));
						} else if (jsonTEmp2.has("followed") && !jsonTEmp2.isNull("followed")) {
							activity.setFollowed(jsonTEmp2.getBoolean("followed"));
						}

						if (jsonTEmp2.has("what") && !jsonTEmp2.isNull("what")) {

							// jsonTEmp2 now points at the nested what object; all of the outer
							// entry's fields have already been read.
							jsonTEmp2 = jsonTEmp2.getJSONObject("what");
							if (jsonTEmp2.has("id") && !jsonTEmp2.isNull("id")) {
								activity.setWhatId(jsonTEmp2.getString("id"));
							}

							if (jsonTEmp2.has("header") && !jsonTEmp2.isNull("header")) {
								activity.setWhatHeader(jsonTEmp2.getString("header"));
							}

							if (jsonTEmp2.has("tagline") && !jsonTEmp2.isNull("tagline")) {
								activity.setWhatTagline(jsonTEmp2.getString("tagline"));
							}

							if (jsonTEmp2.has("thumbnail") && !jsonTEmp2.isNull("thumbnail")) {
								activity.setWhatThumbnailUrl(jsonTEmp2.getString("thumbnail"));
							}
						}
						// Entries are added in array order, including entries with no recognised
						// fields.
						userProfile.addToActivities(activity);
					}
				}
				// Reached only when every step above parsed; replaces the stored profile with this
				// new one.
				dataManager.setUserProfile(userProfile);
				result = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
