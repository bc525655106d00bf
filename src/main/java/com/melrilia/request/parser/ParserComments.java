/*
 * Parses a comment-list response. A server error saves its "message" as "lasterrormessage" and
 * returns 0. A reply carrying any other "message" returns 1 without reading comments. Otherwise
 * each entry under results.comments becomes a Comment appended to DataManager in array order.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.Comment;
import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class is used to parse comments related information in video
 * 
 */
public class ParserComments implements Constants {

	private static final String TAG = ParserComments.class.getSimpleName();
	private static final String NO_ERROR = "No error";

	private final DataManager dataManager = DataManager.getInstance();

	public ParserComments() {
		super();
	}

	public byte parseResponse(String action, String data) {
		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);
			String errMsg = jObject.getString("error");

			jObject.toString();
			if (errMsg.equals("true")) {
				String errResponse = jObject.getString("message");
				dataManager.storeObject("lasterrormessage", errResponse);
				Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
				result = 0;
			} else if (jObject.has("message") && !jObject.isNull("message")) {
				result = 1;
			} else {
				// Reached only when there is no message. "results" must exist as an object, or
				// getJSONObject throws and the method returns 0 with no comments added.
				JSONObject resultsObject = jObject.getJSONObject("results");
				if (resultsObject.has("comments")
						&& !resultsObject.isNull("comments")) {
					JSONArray commentsArray = resultsObject
							.getJSONArray("comments");
					// Comments are added as they are parsed, so a bad entry midway keeps the
					// earlier comments in DataManager but returns 0.
					for (int i = 0; i < commentsArray.length(); i++) {
						JSONObject temp = commentsArray.getJSONObject(i);
						Comment comment = new Comment();
						if (temp.has("name") && !temp.isNull("name")) {
							comment.setName(temp.getString("name"));
						}

						if (temp.has("time") && !temp.isNull("time")) {
							comment.setTime(temp.getString("time"));
						}

						if (temp.has("comment") && !temp.isNull("comment")) {
							comment.setText(temp.getString("comment"));
						}

						if (temp.has("image") && !temp.isNull("image")) {
							comment.setImgeUrl(temp.getString("image"));
						}
						dataManager.addComment(comment);
					}
				}
				// An absent or null comments array still counts as success.
				result = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
