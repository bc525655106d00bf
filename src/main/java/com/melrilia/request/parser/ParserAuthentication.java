/*
 * Parses a login response. A server error saves its "message" as "lasterrormessage", while a
 * "token" object yields persistent and session tokens that are stored in DataManager.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import org.json.JSONObject;

/**
 * 
 * This class is used as a parser for authentication JSON parsing.
 * 
 */
public class ParserAuthentication implements Constants {

	private static final String TAG = ParserAuthentication.class
			.getSimpleName();

	private static final String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();

	public ParserAuthentication() {
		super();
	}

	/**
	 * responsible for parsing the response received after request is sent.
	 * 
	 * @param action
	 * @param data
	 * @return byte result i.e. return <B>1</B> on successful and <B>0</B> on
	 *         failure.
	 */
	public byte parseResponse(String action, String data) {
		// Stays 0 only when the reply has neither error=true nor a token, or when parsing throws.
		// A server error and a successful token both return 1, so the byte alone does not separate
		// them.
		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);
			String errMsg = jObject.getString("error");
			if (errMsg.equals("true")) {
				String errResponse = jObject.getString("message");
				dataManager.storeObject("lasterrormessage", errResponse);
				Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
				result = 1;
			} else if (jObject.has("token") && !jObject.isNull("token")) {
			    
				// getJSONObject throws if "token" is not an object; that lands in the catch and
				// returns 0.
				JSONObject tokenObject = jObject.getJSONObject("token");
				if (tokenObject.has("persistent")
						&& !tokenObject.isNull("persistent")) {
					// Each token half is stored independently, so a missing half leaves any
					// earlier value under that key untouched.
					String persistent = tokenObject.getString("persistent");
					dataManager.storeObject("token_persistent", persistent);
				}
				if (tokenObject.has("session")
						&& !tokenObject.isNull("session")) {
					String session = tokenObject.getString("session");
					dataManager.storeObject("token_session", session);
				}
				result = 1;
			} else {
				Logger.debug(TAG,"** Error in prsing Authenbticate response  *****");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
