/*
 * Reads an entity-detail response into one ClipListElement with an attached Show, then hands it to
 * DataManager as the current entity info. A first pass only checks the "error" key and records it.
 * A second pass walks two levels into the root and copies scalar fields, external links, related
 * entities, grouped videos and social likes, then stores the element. Every optional field is read
 * only when present and non-null, so absent keys leave the element's fields unset. Any exception
 * in the second pass abandons the whole element, so nothing partial reaches DataManager.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.model.PersonObject;
import com.melrilia.model.Show;
import com.melrilia.model.VideoGroup;
import com.melrilia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is used as a parser for appearances of object in a video.
 * 
 */
public class ParserAppearence implements Constants {

	private static final String TAG = "Video detail parser";
	private static final String NO_ERROR = "No error";

	private final DataManager dataManager = DataManager.getInstance();

	public ParserAppearence() {
		super();
	}

	public byte parseResponse(String action, String data) {

		Log.v(TAG, "data: " + data);
		JSONObject jObject = null;
		// The returned byte ends as 1 only when the response has no "error" key and the second
		// pass throws nothing. A response carrying "error" returns 0 even though its element is
		// still stored.
		byte result = 0;
		try {
			jObject = new JSONObject(data);
			Log.d("fix", "got here");
			String errMsg = jObject.getString("error");
			// The raw "error" value, not a separate message text, is what gets saved as the last
			// error message.
			dataManager.storeObject("lasterrormessage", errMsg);

		} catch (JSONException e) {
			// A missing "error" key is the success signal here. Unparseable data also lands here,
			// leaving jObject null, so the second pass then fails and the method returns 0.
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
			result = 1;
		}

		try {
			// Parse the root element
			jObject = jObject.getJSONObject(jObject.keys().next().toString());
			jObject = jObject.getJSONObject(jObject.keys().next().toString());

			ClipListElement clipListElement = new ClipListElement();
			// The Show is created up front because the link, like-count and liked-list setters
			// below all write into it through getShow().
			clipListElement.setShow(new Show());

			if (jObject.has("entity_id") && !jObject.isNull("entity_id")) {
				clipListElement
						.setEntityId(jObject.getString("entity_id"));
			}

			if (jObject.has("title") && !jObject.isNull("title")) {
				clipListElement.setTitle(jObject.getString("title"));
			}
			if (jObject.has("is_person") && !jObject.isNull("is_person")) {
				boolean isPerson = jObject.getBoolean("is_person");
				clipListElement.setPerson(isPerson);
			}

			if (jObject.has("thumbnail") && !jObject.isNull("thumbnail")) {
				clipListElement
						.setThumbnailUrl(jObject.getString("thumbnail"));
			}
			if (jObject.has("url") && !jObject.isNull("url")) {
				clipListElement
						.setUrl(jObject.getString("url"));
			}
			if (jObject.has("background") && !jObject.isNull("background")) {
				// The "background" text is kept as the element's description.
				clipListElement
						.setDescription(jObject.getString("background"));
			}

			//external_links
			if (jObject.has("external_links")
					&& !jObject.isNull("external_links")) {
				// Only the object form of external_links is read. When the value is an array,
				// optJSONArray returns it and all links are skipped.
				JSONArray jsonArray = jObject.optJSONArray("external_links");
				if (jsonArray == null) {
					JSONObject jsonExternalLinks = jObject.getJSONObject("external_links");
					// Each recognised provider key fills its own Show link; other provider keys
					// are ignored.
					if (jsonExternalLinks.has("amazon")
							&& !jsonExternalLinks.isNull("amazon")) {

						clipListElement.getShow().setLinkAmazon(
								jsonExternalLinks.getString("amazon"));
					}

					if (jsonExternalLinks.has("itunes")
							&& !jsonExternalLinks.isNull("itunes")) {

						clipListElement.getShow().setLinkITunes(
								jsonExternalLinks.getString("itunes"));
					}

					if (jsonExternalLinks.has("wikipedia")
							&& !jsonExternalLinks.isNull("wikipedia")) {

						clipListElement.getShow().setLinkWiki(
								jsonExternalLinks.getString("wikipedia"));
					}

					if (jsonExternalLinks.has("netflix")
							&& !jsonExternalLinks.isNull("netflix")) {
						clipListElement.getShow().setLinkNetflix(
								jsonExternalLinks.getString("netflix"));
					}

					if (jsonExternalLinks.has("imdb")
							&& !jsonExternalLinks.isNull("imdb")) {
						clipListElement.getShow().setLinkImdb(
								jsonExternalLinks.getString("imdb"));
					}
				}
			}

			// related entities
			if (jObject.has("related_entities")
					&& !jObject.isNull("related_entities")) {
				JSONArray jsonRelatedObjects = jObject
						.getJSONArray("related_entities");
				// Each related entity becomes a PersonObject keyed by card_id. A non-object entry
				// throws and discards the whole element.
				for (int i = 0; i < jsonRelatedObjects.length(); i++) {
					JSONObject jsonTemp = jsonRelatedObjects.getJSONObject(i);
					PersonObject personObject = new PersonObject();
					if (jsonTemp.has("card_id") && !jsonTemp.isNull("card_id")) {
						personObject.setId(jsonTemp.getString("card_id"));
					}

					if (jsonTemp.has("thumbnail")
							&& !jsonTemp.isNull("thumbnail")) {
						personObject.setImageUrl(jsonTemp
								.getString("thumbnail"));
					}

					if (jsonTemp.has("title") && !jsonTemp.isNull("title")) {
						personObject.setName(jsonTemp.getString("title"));
					}
					clipListElement.addRelatedEntity(personObject);
				}
			}

			// video groups
			if (jObject.has("video_groups") && !jObject.isNull("video_groups")) {
				JSONArray jsonVideoGroupsArray = jObject
						.getJSONArray("video_groups");
				for (int i = 0; i < jsonVideoGroupsArray.length(); i++) {
					JSONObject jsonGroup = jsonVideoGroupsArray
							.getJSONObject(i);
					// Groups keep server order, and each group's videos are parsed into fresh
					// ClipListElements without a Show, appended in array order.
					VideoGroup videoGroupObject = new VideoGroup();
					if (jsonGroup.has("id") && !jsonGroup.isNull("id")) {
						videoGroupObject.setId(jsonGroup.getString("id"));
					}
					if (jsonGroup.has("title") && !jsonGroup.isNull("title")) {
						videoGroupObject.setTitle(jsonGroup.getString("title"));
					}

					if (jsonGroup.has("videos") && !jsonGroup.isNull("videos")) {
						JSONArray jsonGroupVideos = jsonGroup
								.getJSONArray("videos");
						for (int videosIndex = 0; videosIndex < jsonGroupVideos
								.length(); videosIndex++) {
							JSONObject jsonVideo = jsonGroupVideos
									.getJSONObject(videosIndex);
							ClipListElement video = new ClipListElement();
							if (jsonVideo.has("title")
									&& !jsonVideo.isNull("title")) {
								video.setTitle(jsonVideo.getString("title"));
							}
							if (jsonVideo.has("video_id")
									&& !jsonVideo.isNull("video_id")) {
								video.setVideoId(jsonVideo.getString("video_id"));
							}
							if (jsonVideo.has("view_count")
									&& !jsonVideo.isNull("view_count")) {
								video.setViewCount(jsonVideo
										.getString("view_count"));
							}
							if (jsonVideo.has("thumbnail")
									&& !jsonVideo.isNull("thumbnail")) {
								video.setThumbnailUrl(jsonVideo
										.getString("thumbnail"));
							}

							if (jsonVideo.has("length_display")
									&& !jsonVideo.isNull("length_display")) {
								video.setDisplayLength(jsonVideo
										.getString("length_display"));
							}
							if (jsonVideo.has("source_icon")
									&& !jsonVideo.isNull("source_icon")) {
								video.setSourceIconUrl(jsonVideo
										.getString("source_icon"));
							}
							if (jsonVideo.has("source")
									&& !jsonVideo.isNull("source")) {
								video.setSourceName(jsonVideo
										.getString("source"));
							}

							if (jsonVideo.has("date_added_display")
									&& !jsonVideo.isNull("date_added_display")) {
								video.setDateAddedDisplay(jsonVideo
										.getString("date_added_display"));
							}
							// A video object with none of the known fields is still added, with
							// none of its fields set.
							videoGroupObject.addToVideos(video);
						}
					}
					clipListElement.addVideoGroup(videoGroupObject);
				}
			}

			// social layer
			if (jObject.has("social_layer") && !jObject.isNull("social_layer")) {
				JSONObject jsonSocialLayer = jObject
						.getJSONObject("social_layer");
				if (jsonSocialLayer.has("likes")
						&& !jsonSocialLayer.isNull("likes")) {
					// Only the "likes" block is read. Its counts and liked flag go on the Show,
					// and friends_count is stored as the friends-who-watched count. The count is
					// also the element's like and view count, which the entity screen shows.
					JSONObject jsonLikes = jsonSocialLayer
							.getJSONObject("likes");

					if (jsonLikes.has("friends_count")
							&& !jsonLikes.isNull("friends_count")) {
						clipListElement
								.getShow()
								.setFriendsWhoWatchedCount(
										jsonLikes.getInt("friends_count"));
					}

					// getInt also accepts numeric strings, so "12" and 12 both give 12; other text
					// throws and aborts the parse.
					if (jsonLikes.has("count")
							&& !jsonLikes.isNull("count")) {
						clipListElement.getShow().setWatchedCount(
								jsonLikes.getInt("count"));
						clipListElement.getShow().setLikes(jsonLikes.getInt("count"));
						clipListElement.setLikeCount(jsonLikes.getInt("count"));
						clipListElement.setViewCount(jsonLikes.getString("count"));
					}
					if (jsonLikes.has("liked")
							&& !jsonLikes.isNull("liked")) {
						if (clipListElement.getShow() == null) {
							clipListElement.setShow(new Show());
						}
						clipListElement.getShow().setLiked(
								jsonLikes.getBoolean("liked"));
					}
					if (jsonLikes.has("like_list")
							&& !jsonLikes.isNull("like_list")) {
						// Each liker becomes a PersonObject added to the Show's friends-watched
						// list in array order.
						JSONArray likeListArray = jsonLikes.getJSONArray("like_list");
						for (int i = 0; i < likeListArray.length(); i++) {
							JSONObject jsonFrWatchObj = likeListArray.getJSONObject(i);
							PersonObject personObject = new PersonObject();
							if (jsonFrWatchObj.has("name")
									&& !jsonFrWatchObj.isNull("name")) {
								personObject.setName(jsonFrWatchObj.getString("name"));
							}
							if (jsonFrWatchObj.has("id") && !jsonFrWatchObj.isNull("id")) {
								personObject.setId(jsonFrWatchObj.getString("id"));
							}
							if (jsonFrWatchObj.has("thumbnail")
									&& !jsonFrWatchObj.isNull("thumbnail")) {
								personObject.setImageUrl(jsonFrWatchObj.getString("thumbnail"));
							}

							clipListElement.getShow().addTofriendsWatched(personObject);
						}
					}
				}
			}


			// Reached only when every step above succeeded, so DataManager's entity info is
			// replaced only by a fully parsed element.
			dataManager.setElementForEntityInfo(clipListElement);

		} catch (Exception e) {
			// Any failure, including the null jObject left by unparseable data, forces 0 and
			// prints the stack trace.
			result = 0;
			e.printStackTrace();
		}
		return result;
	}
}
