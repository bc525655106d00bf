/*
 * Parses a video-list response shared by the queue, history and recommendations actions into
 * ClipListElement objects. The caller's selector decides which DataManager list each clip is
 * appended to. matching_results is written to the trending count whatever the selector. Clips are
 * added one by one as they are parsed, so a JSONException midway leaves the earlier clips in the
 * list while the method returns 0. Error responses store the server message and return 3 for
 * error_code 1, or 0 otherwise.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserQueueHistoryGet implements Constants{

	private final String TAG = ParserQueueHistoryGet.class.getSimpleName();
	private final String NO_ERROR = "No error";
	private final DataManager dataManager;

	// Constructor
	public ParserQueueHistoryGet() {
		dataManager = DataManager.getInstance();
	}


	/**
	 * Any pareseFor value other than 2 or 3, such as the 4 sent for recommendations, sends clips
	 * to the recommendations list.
	 */
	public byte parseResponse(String action, String data,byte pareseFor) {

		byte result = 0;

		try 
		{
			JSONObject jObject = new JSONObject(data);

			// error is compared as a string, so a JSON boolean true reads back as "true"; an
			// absent error field throws into the catch and returns 0.
			if(jObject.getString("error").equals("true")){

				String errResponse = jObject.getString("message");
				dataManager.storeObject("lasterrormessage", errResponse);
				// Logs the fixed NO_ERROR text, not the server message.
				Logger.printMessage(TAG, NO_ERROR, Log.ERROR);

				if(jObject.optInt("error_code") == 1 ){ 
					result = 3; 
				}else{
					result = 0; 
				}

			} else {

				// getJSONObject throws when results is missing, which ends the parse with 0.
				JSONObject resultsObject = jObject.getJSONObject("results");

				// isNull is also true for an absent key, so a missing matching_results skips the
				// update.
				if(!resultsObject.isNull("matching_results")){
					dataManager.setTrendingCount(resultsObject.getInt("matching_results"));
				}

				// Without a videos array no element is added, yet result still becomes 1.
				if(resultsObject.has("videos") && !resultsObject.isNull("videos") ){

					JSONArray jsonVideosArray = resultsObject.getJSONArray("videos");

					Log.v(TAG, "Videos Length: " + jsonVideosArray.length());


					for (int tempIndex = 0; tempIndex < jsonVideosArray.length(); tempIndex++) {

						JSONObject clipListJSONObj = jsonVideosArray.getJSONObject(tempIndex);
						ClipListElement listElement = new ClipListElement();


						if(clipListJSONObj.has("title") && !clipListJSONObj.isNull("title") ){
							listElement.setTitle(clipListJSONObj.getString("title"));
							Log.v(TAG, clipListJSONObj.getString("title"));

						}

						if(clipListJSONObj.has("video_id") && !clipListJSONObj.isNull("video_id") ){

							listElement.setVideoId( clipListJSONObj.getString("video_id") );

						}

						if(clipListJSONObj.has("thumbnail") && !clipListJSONObj.isNull("thumbnail") ){
							listElement.setThumbnailUrl( clipListJSONObj.getString("thumbnail") );

						}

						if(clipListJSONObj.has("url") && !clipListJSONObj.isNull("url") ){
							listElement.setUrl( clipListJSONObj.getString("url") );

						}

						if(clipListJSONObj.has("length_display") && !clipListJSONObj.isNull("length_display") ){
							listElement.setDisplayLength( clipListJSONObj.getString("length_display") );

						}

						if(clipListJSONObj.has("source") && !clipListJSONObj.isNull("source") ) {
							listElement.setSourceName( clipListJSONObj.getString("source") );
						}

						if(clipListJSONObj.has("source_icon") && !clipListJSONObj.isNull("source_icon")) {
							listElement.setSourceIconUrl( clipListJSONObj.getString("source_icon") );
						} else{
							Logger.printMessage(TAG, "*** source icon url is not provided in queue response ***", 11);
						}

						if(clipListJSONObj.has("reason") && !clipListJSONObj.isNull("reason")) {
							listElement.setRecommendationReason( clipListJSONObj.getString("reason") );
							Log.v(TAG, clipListJSONObj.getString("reason"));
						}

						if(clipListJSONObj.has("view_count") && !clipListJSONObj.isNull("view_count")) {
							// The cast requires view_count to arrive as a JSON string; a number
							// would raise ClassCastException, which leaves this method because
							// only JSONException is caught.
							listElement.setViewCount((String)clipListJSONObj.get("view_count"));
						}
						
						if(clipListJSONObj.has("tv_episode_information") && !clipListJSONObj.isNull("tv_episode_information")){
							JSONObject infoObj = clipListJSONObj.getJSONObject("tv_episode_information");
							if(infoObj.has("season") && !infoObj.isNull("season")) {
								listElement.setSeason( infoObj.getString("season") );
							}
							if(infoObj.has("episode") && !infoObj.isNull("episode")) {
								listElement.setEpisode( infoObj.getString("episode") );
							}
						}
						
						if(clipListJSONObj.has("content_type") && !clipListJSONObj.isNull("content_type")) {
							
							JSONObject jsonContentType = clipListJSONObj.getJSONObject("content_type");
							if(jsonContentType.has("id") && !jsonContentType.isNull("id")) {
								listElement.setContentType_id( jsonContentType.getString("id") );
							}
							
							if(jsonContentType.has("title") && !jsonContentType.isNull("title")) {
								listElement.setContentType_title( jsonContentType.getString("title") );
							}
						}
						
						// store the element in the list it was parsed for: 2 queue, 3 history, else recommendations
						if (pareseFor == 2) {
							dataManager.addMyQueueElement(listElement);
						} else if (pareseFor == 3) {
							dataManager.addHistoryElement(listElement);
						} else {
							dataManager.addRecommendation(listElement);
						}
					}

				}

				// Success even when videos was absent or empty.
				result = 1;
			}

		} catch (JSONException e) {
			// Clips added before the exception stay in the DataManager lists.
			e.printStackTrace();
		}

		return result;
	}

}
