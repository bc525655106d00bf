/*
 * Turns a JSON tweets response into Tweet objects appended to the shared DataManager, returning 1
 * on success and 0 otherwise. When the "error" field equals "true", the server message is stored
 * under "lasterrormessage" and no tweets are read.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.model.Tweet;
import com.melrilia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser used to parse server responses text for GET tweets API.
 * 
 */
public class ParserTweets implements Constants{
	
	private static final String TAG = ParserTweets.class.getSimpleName();
	
	private final DataManager dataManager = DataManager.getInstance();
	
	private static final String NO_ERROR = "No error";
	
	/**
	 * Returns 1 only when every tweet parses. A missing field or malformed JSON throws, is caught,
	 * and yields 0, but tweets already added before the failure stay in DataManager.
	 */
	public byte parseResponse(String actionID, String response) {
		byte result = 0;
		try {

			JSONObject jObject = new JSONObject(response);

			// getString throws when "error" is absent, so such a response yields 0.
			if(jObject.getString("error").equals("true")){
				String errResponse = jObject.getString("message");
				dataManager.storeObject("lasterrormessage", errResponse);
				Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
				result = 0;
			}else{
				
				JSONArray jsonTweetsArray = jObject.getJSONArray("tweets");
				
				
				for(int i = 0; i < jsonTweetsArray.length(); i++){
					
					// Add all tweets.
					JSONObject temp = jsonTweetsArray.getJSONObject(i);
					Tweet tweet = new Tweet();
					
					tweet.setTweetCreatedAt(temp.getString("tweet_created_at"));
					tweet.setTweetId(temp.getString("tweet_id"));
					tweet.setTweetSource(temp.getString("tweet_source"));
					tweet.setTweetText(temp.getString("tweet_text"));
					tweet.setUserId(temp.getString("user_id"));
					tweet.setUserName(temp.getString("user_name"));
					tweet.setUserProfileImageUrl(temp.getString("user_profile_image_url"));
					tweet.setUserScreenName(temp.getString("user_screen_name"));
					
					dataManager.addTweet(tweet);
				}
				
				result = 1;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
