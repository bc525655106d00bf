/*
 * Turns the reply to an add or follow request into a status byte. The response's "error" field
 * decides success, and on a server error its "message" is saved in DataManager under
 * "lasterrormessage".
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import org.json.JSONObject;

/**
 * 
 * This class is used as parser for add/follow JSON parsing.
 * 
 */
public class ParserAddFollow implements Constants {

	private static final String TAG = ParserAddFollow.class.getSimpleName();
	private static final String NO_ERROR = "No error";

	private final DataManager dataManager = DataManager.getInstance();

	public ParserAddFollow() {
	}

	/**
	 * responsible for parsing the response received after request is sent.
	 * 
	 * @param action
	 * @param data
	 * @return byte status i.e. return <B>1</B> on successful and <B>0</B> on
	 *         failure.
	 */
	public byte parseResponse(String action, String data) {
		// Starts at 0, so malformed JSON or a missing "error" or "message" key falls through the
		// catch and reports failure.
		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);
			String errMsg = jObject.getString("error");
			if (errMsg.equals("true")) {
				String errResponse = jObject.getString("message");
				dataManager.storeObject("lasterrormessage", errResponse);
				Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
				result = 0;
			} else {
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
