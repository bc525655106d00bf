/*
 * Parses a featured-terms JSON response into a list of FeaturedTerms and stores it in the
 * DataManager singleton, returning 1 on success and 0 otherwise.
 */
package com.melrilia.request.parser;

import com.melrilia.model.DataManager;
import com.melrilia.model.FeaturedTerms;
import com.melrilia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserFeatured implements Constants {

	private static final String NO_ERROR = "No error";
	private final DataManager dataManager = DataManager.getInstance();
	private static final String TAG = ParserFeatured.class.getSimpleName();

	public byte parseResponse(String action, String data) {

		byte result = 0;
		try {
			JSONObject jObject = new JSONObject(data);
			// A missing or null terms key leaves the stored list untouched and returns 0.
			if (jObject.has("terms") && !jObject.isNull("terms")) {
				JSONArray termsArray = jObject.getJSONArray("terms");
				ArrayList<FeaturedTerms> termsArr = new ArrayList<FeaturedTerms>();
				for (int i = 0; i < termsArray.length(); i++) {

					JSONObject obj = termsArray
							.getJSONObject(i);
					FeaturedTerms term = new FeaturedTerms();
					// Entries lacking term or url are still added, with those fields left unset.
					if (obj.has("term") && !obj.isNull("term")) {
						term.setTerm(obj.getString("term"));
					}
					if (obj.has("url") && !obj.isNull("url")) {
						term.setUrl(obj.getString("url"));
					}
					termsArr.add(term);
				}
				dataManager.setFeatured(termsArr);
				result = 1;
			}
		} catch (Exception e) {
			// Any exception, such as a malformed body or a non-object array entry, returns 0
			// before setFeatured runs, so a partial list is never stored.
			e.printStackTrace();
			return result;
		}

		return result;
	}
}
