/*
 * Collects the entry strings of a suggested_search array into a list and stores it in the
 * DataManager singleton as search suggestions, returning 1 on success and 0 on any exception.
 */
package com.melrilia.request.parser;

import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserSuggestions implements Constants{

	private static final String TAG = ParserSuggestions.class.getSimpleName();
	private static final String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();

	public byte parseResponse(String action, String data) {
		
		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);
			// A missing suggested_search key throws and returns 0 without touching the stored
			// list.
			JSONArray suggestionArray = jObject.getJSONArray("suggested_search");
			ArrayList<String> suggestArr = new ArrayList<String>();
			for(int i=0; i < suggestionArray.length(); i++){
				JSONObject obj = suggestionArray.getJSONObject(i);
				// Items without an entry are skipped, so the stored list can be shorter than the
				// array; an empty array stores an empty list.
				if(obj.has("entry") && !obj.isNull("entry")){
					suggestArr.add(obj.getString("entry"));
				}
			}
			dataManager.setSuggestions(suggestArr);
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}
}
