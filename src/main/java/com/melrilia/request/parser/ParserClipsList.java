/*
 * Fills DataManager with clip-list entries from a search or related-videos response, chosen by the
 * pareseFor flag. A first pass records the "error" value. The second pass, for searches only,
 * updates the match count, did-you-mean and quick-refine state. It then turns each video into a
 * ClipListElement, attaches show details and per-video like data, and appends it to the search or
 * related list. Entries are added one by one, so an exception partway through the array leaves the
 * earlier entries already stored.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.model.LikesList;
import com.melrilia.model.Show;
import com.melrilia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is used as a parser for search and related clip lists.
 * 
 */
public class ParserClipsList implements Constants {

	private static final String TAG = "ClipsListParser";
	private static final String NO_ERROR = "No error";

	private final DataManager dataManager = DataManager.getInstance();

	public ParserClipsList() {
		super();
	}

	/**
	 * 
	 * responsible for parsing the response received after request is sent.
	 * 
	 * @param action
	 * @param data
	 * @param pareseFor <B>0</B> for search results, otherwise related videos
	 * @return byte result i.e. return <B>1</B> on successful and <B>0</B> on
	 *         failure.
	 */
	public byte parseResponse(String action, String data, byte pareseFor) {

		JSONObject jObject = null;
		// Ends as 1 whenever the second pass completes, even for an empty list. If that pass
		// throws, the value from the first pass is kept, which is 1 when the "error" key was
		// missing and 0 when the data would not parse.
		byte result = 0;
		try {
			jObject = new JSONObject(data);
			String errMsg = jObject.getString("error");
			// The raw "error" value is stored as the last error message.
			dataManager.storeObject("lasterrormessage", errMsg);

		} catch (JSONException e) {
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
			if (jObject != null)
				result = 1;
		}

		try {

			// clip refinement data
			if (pareseFor == 0) {
				// matching result
				if (jObject.has("matching_results") && !jObject.isNull("matching_results")) {
					dataManager.setMatchingResults(jObject.getInt("matching_results"));
				}
				// did_you_mean
				if (jObject.has("did_you_mean") && !jObject.isNull("did_you_mean")) {
					// did_you_mean and both refine keys are removed when absent, so a previous
					// search's suggestion or refinement does not linger into this one.
					dataManager.storeObject("did_you_mean", jObject.getString("did_you_mean"));
				} else {
					dataManager.removeObject("did_you_mean");
				}
				// refine
				if (jObject.has("quick_refine") && !jObject.isNull("quick_refine")) {
					JSONObject refineObj = jObject.getJSONObject("quick_refine");
					if (refineObj.has("show_id") && !refineObj.isNull("show_id")) {
						// show_id is read as an int and stored as text, e.g. 42 becomes "42".
						dataManager.storeObject("refine_id", Integer.toString(refineObj.getInt("show_id")));
					} else {
						dataManager.removeObject("refine_id");
					}
					if (refineObj.has("show_name") && !refineObj.isNull("show_name")) {
						dataManager.storeObject("refine_name", refineObj.getString("show_name"));
					} else {
						dataManager.removeObject("refine_name");
					}
				} else {
					dataManager.removeObject("refine_id");
					dataManager.removeObject("refine_name");
				}
			}

			// Parse the root element
			JSONArray videosArray = null;
			// Search results come from the "videos" key and related results from the "Related
			// Videos" key. A missing array leaves videosArray null.
			if (pareseFor == 0) {
				if (jObject.has("videos") && !jObject.isNull("videos")) {
					videosArray = jObject.getJSONArray("videos");
				}
			} else { // related videos
				if (jObject.has("Related Videos")
						&& !jObject.isNull("Related Videos")) {
					videosArray = jObject.getJSONArray("Related Videos");
				}
			}
			// A missing or empty array adds nothing, yet still reports 1.
			if (videosArray != null && videosArray.length() != 0) {
				// build up list.
				JSONObject jsonLikes = null;
				// The likes map is optional, so a malformed social_layer is only logged and clips
				// are still parsed without like data.
				try {
					if (jObject.has("social_layer")
							&& !jObject.isNull("social_layer")) {
						JSONObject jsonSocialLayer = (jObject
								.getJSONObject("social_layer"));
						if (jsonSocialLayer.has("likes")
								&& !jsonSocialLayer.isNull("likes")) {
							jsonLikes = jsonSocialLayer.getJSONObject("likes");
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}

				// The array length is read once before the loop. Each index must hold an object,
				// or getJSONObject throws and stops the remaining entries.
				for (int i = 0, videosArrayLength = videosArray.length(); i < videosArrayLength; i++) {

					Logger.printMessage(TAG,
							"*** parsing array of \"videos\" *** index is "
									+ i, 11);
					JSONObject clipListJSONObj = videosArray.getJSONObject(i);
					ClipListElement listElement = new ClipListElement();

					if (clipListJSONObj.has("title") && !clipListJSONObj.isNull("title")) {
						listElement.setTitle(clipListJSONObj.getString("title"));
					}
					if (clipListJSONObj.has("video_id") && !clipListJSONObj.isNull("video_id")) {
						listElement.setVideoId(clipListJSONObj.getString("video_id"));
					}
					if (clipListJSONObj.has("description") && !clipListJSONObj.isNull("description")) {
						listElement.setDescription(
								clipListJSONObj.getString("description"));
					}
					if (clipListJSONObj.has("thumbnail") && !clipListJSONObj.isNull("thumbnail")) {
						listElement.setThumbnailUrl(
								clipListJSONObj.getString("thumbnail"));
					}

					if (clipListJSONObj.has("url") && !clipListJSONObj.isNull("url")) {
						listElement.setUrl(clipListJSONObj.getString("url"));
					}

					if (clipListJSONObj.has("source") && !clipListJSONObj.isNull("source")) {
						listElement.setSourceName(
								clipListJSONObj.getString("source"));
					}
					if (clipListJSONObj.has("source_icon") && !clipListJSONObj.isNull("source_icon")) {
						listElement.setSourceIconUrl(
								clipListJSONObj.getString("source_icon"));
					}

					if (clipListJSONObj.has("length_display") && !clipListJSONObj.isNull("length_display")) {
						String lengthDisplay = clipListJSONObj.get("length_display").toString();
						// isNull already excludes JSON null, so this also drops a value whose text
						// is literally "null", in any letter case.
						if (!lengthDisplay.equalsIgnoreCase("null")) {
							listElement.setDisplayLength(lengthDisplay);
						}
					}

					// Season and episode from tv_episode_information go on the element itself; the
					// same values can also be copied into a Show further down.
					if (clipListJSONObj.has("tv_episode_information") && !clipListJSONObj.isNull("tv_episode_information") &&
								clipListJSONObj.getJSONObject("tv_episode_information").has("season") &&
								!clipListJSONObj.getJSONObject("tv_episode_information").isNull("season")) {
						String season = clipListJSONObj.getJSONObject("tv_episode_information").get("season").toString();
						if (!season.equalsIgnoreCase("null")) {
							listElement.setSeason(season);
						}

					}

					if (clipListJSONObj.has("tv_episode_information") && !clipListJSONObj.isNull("tv_episode_information") &&
								clipListJSONObj.getJSONObject("tv_episode_information").has("episode") &&
								!clipListJSONObj.getJSONObject("tv_episode_information").isNull("episode")) {
						String episode = clipListJSONObj.getJSONObject("tv_episode_information").get("episode").toString();
						if (!episode.equalsIgnoreCase("null")) {
							listElement.setEpisode(episode);
						}
					}

					if (clipListJSONObj.has("date_added_display") && !clipListJSONObj.isNull("date_added_display")) {
						String dateAddedDisplay = clipListJSONObj.getString("date_added_display"). toString();
						if (!dateAddedDisplay.equalsIgnoreCase("null")) {
							listElement.setDateAddedDisplay(dateAddedDisplay);
						}
					}

					if (clipListJSONObj.has("view_count") && !clipListJSONObj.isNull("view_count")) {
						listElement.setViewCount((String) clipListJSONObj.get("view_count"));
					} else {
						// A missing view count is only logged, and the element's view count is
						// left unset.
						Logger.printMessage(TAG, "*** Error in fetching View count from response", 11);
					}

					// Only the content type id is kept; other content_type fields are ignored.
					if (clipListJSONObj.has("content_type") && !clipListJSONObj.isNull("content_type")) {
						JSONObject jsonContentType = clipListJSONObj.getJSONObject("content_type");
						if (jsonContentType.has("id") && !jsonContentType.isNull("id")) {
							listElement.setContentType_id(jsonContentType.getString("id"));
						}
					}

					if (clipListJSONObj.has("tv_show_information") &&
							!clipListJSONObj.isNull("tv_show_information")) {
						Show show = new Show();
						JSONObject jsonObjectShowInfo = clipListJSONObj
								.getJSONObject("tv_show_information");
						if (jsonObjectShowInfo.has("show_name")) {

							show.setShowName(jsonObjectShowInfo
									.getString("show_name"));
						}
						if (jsonObjectShowInfo.has("id") &&
								!jsonObjectShowInfo.isNull("id")) {
							JSONObject jsonObjectId = jsonObjectShowInfo.getJSONObject("id");
							if (jsonObjectId.has("melrilia") && !jsonObjectId.isNull("melrilia")) {
								show.setShowId(jsonObjectId.getString("melrilia"));
							}
						}
						if (clipListJSONObj.has("tv_episode_information")) {
							JSONObject jsonObjectEpisodeInfo = clipListJSONObj
									.getJSONObject("tv_episode_information");
							if (jsonObjectEpisodeInfo.has("season")) {

								show.setSeason(jsonObjectEpisodeInfo
										.getString("season"));
							}
							if (jsonObjectEpisodeInfo.has("episode")) {

								show.setEpisode(jsonObjectEpisodeInfo
										.getString("episode"));
							}
						}
						listElement.setShow(show);
					}

					// jsonLikes is keyed by video id, e.g. {"abc":{"count":3,"liked":true}} gives
					// clip "abc" a LikesList of 3 likes with liked true. A missing count or liked
					// throws JSONException, which is caught here so the clip is still added
					// without like data.
					try {
						if ((null != jsonLikes)
								&& (jsonLikes.has(listElement.getVideoId()))
								&& (!jsonLikes.isNull(listElement.getVideoId()))) {
							JSONObject jsonLikeTmp = (jsonLikes
									.getJSONObject(listElement.getVideoId()));
							listElement.setLikeObject(new LikesList(listElement.getVideoId(),
									jsonLikeTmp.getInt("count"), jsonLikeTmp.getBoolean("liked")));
							Log.v(TAG, "Set LikeObj: " + listElement.getVideoId() + ", " + jsonLikeTmp.getInt("count") + ", " + jsonLikeTmp.getBoolean("liked"));
						}
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}

					// Appends to the list picked by pareseFor. Nothing here clears either list
					// first, so entries are added on top of any already in DataManager.
					if (pareseFor == 0) {
						dataManager.addSearchListElement(listElement);
					} else {
						dataManager.addRelatedListElement(listElement);
					}
				}
				result = 1;
			} else {
				result = 1;
			}
		} catch (Exception e) {
			// Any exception, such as a null jObject from unparseable data, stops parsing and keeps
			// the current result.
			e.printStackTrace();
		}

		return result;
	}
}
