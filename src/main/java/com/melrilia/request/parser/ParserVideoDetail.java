/*
 * Turns a JSON video-detail response into ClipListElement objects and stores them in the shared
 * DataManager singleton instead of returning them. parseResponse first records any top-level
 * "error" string. It then builds one Show from "show_information" and "social_layer" and attaches
 * that same Show instance to every clip parsed from "videos". For each clip, addRelatedEntity adds
 * appearances to that Show, and addTvInfoToListItem writes the clip's show name, season and
 * episode onto it. One result becomes the video-detail element; several results are appended to a
 * freshly emptied search list.
 */
package com.melrilia.request.parser;

import android.util.Log;

import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.model.PersonObject;
import com.melrilia.model.Show;
import com.melrilia.model.VisualVideoSummary;
import com.melrilia.utils.Constants;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserVideoDetail implements Constants {

	/**
	 * Singleton shared with the rest of the app; every parsed result and the last error message
	 * are written here, so callers read DataManager after parseResponse returns 1.
	 */
	private final DataManager dataManager = DataManager.getInstance();
	private final String TAG = this.getClass().getSimpleName();
	private static final String NO_ERROR = "No error";

	/**
	 * Returns 1 when "videos" holds at least one entry and every clip parses without an uncaught
	 * exception, otherwise 0; clips stored before a failure stay in DataManager even though 0 is
	 * returned.
	 */
	public byte parseResponse(final String action, final String jsonResponse) {

		byte result = 0;
		JSONObject jObject = null;

		// getString throws when "error" is absent, so a normal response lands in the catch; if the
		// text is not JSON at all, jObject stays null and the next block fails into its outer
		// catch, returning 0.
		try {
			jObject = new JSONObject(jsonResponse);
			final String errMsg = jObject.getString("error");
			dataManager.storeObject("lasterrormessage", errMsg);
		} catch (JSONException e) {
			Logger.printMessage(TAG, NO_ERROR, Log.ERROR);
		}

		try {

			// A missing "videos" key throws here, before any show or social data is read, and the
			// method returns 0.
			final JSONArray videosArray = jObject.getJSONArray("videos");

			// parsing show information
			Show show = new Show();
			
			// Show parsing has its own try, so a malformed show section (for example a cast entry
			// that is not an object) leaves the Show partly filled but still lets the videos be
			// parsed.
			try {
				
				if(jObject.has("show_information") && !jObject.isNull("show_information")){
					JSONObject jsonObjectShowInfo = jObject.getJSONObject("show_information");
					
					if(jsonObjectShowInfo.has("show_name") && !jsonObjectShowInfo.isNull("show_name")){
						show.setShowName(jsonObjectShowInfo.getString("show_name"));
					}
					
					if(jsonObjectShowInfo.has("show_id") && !jsonObjectShowInfo.isNull("show_id")){
						show.setShowId(jsonObjectShowInfo.getString("show_id"));
					}
					
					if(jsonObjectShowInfo.has("season") && !jsonObjectShowInfo.isNull("season")){
						show.setSeason(jsonObjectShowInfo.getString("season"));
						Log.v(TAG, "Season is set to "+jsonObjectShowInfo.getString("season"));
					}
					
					if(jsonObjectShowInfo.has("episode") && !jsonObjectShowInfo.isNull("episode")){
						show.setEpisode(jsonObjectShowInfo.getString("episode"));
					}
					
					if(jsonObjectShowInfo.has("episode_name") && !jsonObjectShowInfo.isNull("episode_name")){
						show.setEpisodeName(jsonObjectShowInfo.getString("episode_name"));
					}
					
					
					if(jsonObjectShowInfo.has("external_links") && !jsonObjectShowInfo.isNull("external_links")){
						JSONObject jsonExternalLinks = jsonObjectShowInfo.getJSONObject("external_links");
						
						if(jsonExternalLinks.has("amazon") && !jsonExternalLinks.isNull("amazon")){
							show.setLinkAmazon(jsonExternalLinks.getString("amazon"));
						}
						if(jsonExternalLinks.has("itunes") && !jsonExternalLinks.isNull("itunes")){
							show.setLinkITunes(jsonExternalLinks.getString("itunes"));
						}
						if(jsonExternalLinks.has("wikipedia") && !jsonExternalLinks.isNull("wikipedia")){
							show.setLinkWiki(jsonExternalLinks.getString("wikipedia"));
						}
						if(jsonExternalLinks.has("netflix") && !jsonExternalLinks.isNull("netflix")){
							show.setLinkNetflix(jsonExternalLinks.getString("netflix"));
						}
						if(jsonExternalLinks.has("imdb") && !jsonExternalLinks.isNull("imdb")){
							show.setLinkImdb(jsonExternalLinks.getString("imdb"));
						}
					}
					
					if(jsonObjectShowInfo != null && jsonObjectShowInfo.has("cast") && !jsonObjectShowInfo.isNull("cast")){
						JSONArray jsonArrayCast = jsonObjectShowInfo.getJSONArray("cast");
						for(int castIndex = 0 ; castIndex < jsonArrayCast.length(); castIndex++){
							PersonObject person = new PersonObject();
							JSONObject castObject = jsonArrayCast.getJSONObject(castIndex);
							
							// isNull also returns true for an absent key, so a cast entry missing
							// any of these fields simply leaves that PersonObject field unset.
							if(!castObject.isNull("name")){
								person.setName(castObject.getString("name"));
							}
							
							if(!castObject.isNull("thumbnail")){
								person.setImageUrl(castObject.getString("thumbnail"));
							}
							if(!castObject.isNull("id")){
								person.setId(castObject.getString("id"));
							}
							show.addToPersonsList(person);
						}
						
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} 

			
			// parsing social layer data
			JSONObject jsonSocialLayer = null;
			// Likes are keyed by an arbitrary name; only the first entry the key iterator yields
			// is read, because of the break below.
			if(jObject.has("social_layer") && !jObject.isNull("social_layer")){
				jsonSocialLayer = jObject.getJSONObject("social_layer");
				if(jsonSocialLayer.has("likes") && !jsonSocialLayer.isNull("likes")){
					//get list of elements from json object of likes
					JSONObject jsonLikes = jsonSocialLayer.getJSONObject("likes");
					Iterator<String> likesIterator = jsonLikes.keys();
					while(likesIterator.hasNext()){
						JSONObject jsonLikesObject = jsonLikes.getJSONObject(likesIterator.next());

						if(jsonLikesObject.has("count") && !jsonLikesObject.isNull("count")){
							show.setLikes(jsonLikesObject.getInt("count"));
							// "liked" is read without a presence check, so a likes entry with a
							// count but no liked flag throws to the outer catch and the whole
							// parse returns 0.
							show.setLiked(jsonLikesObject.getBoolean("liked"));
						}
						break;

					}   

				}		

			}

			// creating a list of familar people who have watched or liked this video
			if(jsonSocialLayer != null) {

				//json watches data
				if(jsonSocialLayer.has("watches") && !jsonSocialLayer.isNull("watches") && ((jsonSocialLayer.get("watches") instanceof JSONObject))){
					// Reached only when "watches" is a JSON object; an array or any other value
					// skips this block instead of throwing from getJSONObject.
					Logger.printMessage(TAG, "*** parsing watches list",11);
					//get list of elements from json object of watches
					JSONObject jsonWatches = jsonSocialLayer.getJSONObject("watches");
					Iterator<String> watchesIterator = jsonWatches.keys();
					while(watchesIterator.hasNext()){
						JSONObject jsonWatchesObject = jsonWatches.getJSONObject(watchesIterator.next());

						// friends_count and count are independent; either may be missing and
						// leaves the previous Show value in place.
						if(jsonWatchesObject.has("friends_count") && !jsonWatchesObject.isNull("friends_count")){
							show.setFriendsWhoWatchedCount(jsonWatchesObject.getInt("friends_count"));
						}

						if(jsonWatchesObject.has("count") && !jsonWatchesObject.isNull("count")){
							show.setWatchedCount(jsonWatchesObject.getInt("count"));
						}

						if(jsonWatchesObject.has("watch_list") && !jsonWatchesObject.isNull("watch_list")){

							JSONArray watchListArray = jsonWatchesObject.getJSONArray("watch_list");

							for(int i=0; i < watchListArray.length(); i++){
								JSONObject jsonFrWatchObj = watchListArray.getJSONObject(i);
								PersonObject personObject = new PersonObject();

								if(jsonFrWatchObj.has("name") && !jsonFrWatchObj.isNull("name")){
									personObject.setName(jsonFrWatchObj.getString("name"));
								}

								if(jsonFrWatchObj.has("id") && !jsonFrWatchObj.isNull("id")){
									personObject.setId(jsonFrWatchObj.getString("id"));
								}

								if(jsonFrWatchObj.has("thumbnail") && !jsonFrWatchObj.isNull("thumbnail")){
									personObject.setImageUrl(jsonFrWatchObj.getString("thumbnail"));
								}

								// Every entry of watch_list becomes a PersonObject, even when none
								// of name, id or thumbnail is present.
								show.addTofriendsWatched(personObject);
							}
						}
						// Only the first watches entry is consumed, mirroring the likes handling
						// above.
						break;

					}

				}

				// if we have no friends who have watched, display friends who have liked

				if((show.getFriendsWhoWatched() == null || show.getFriendsWhoWatched().size() == 0)&& jsonSocialLayer.has("likes") && !jsonSocialLayer.isNull("likes") && (jsonSocialLayer.get("likes")instanceof JSONObject)) {
					Logger.printMessage(TAG, "*** parsing likes list",11);
					//get list of elements from json object of likes
					JSONObject jsonLikes = jsonSocialLayer.getJSONObject("likes");
					// The fallback reuses the "watched" fields of Show to hold likers, so this
					// flag tells readers of the Show that friendsWatched, the friends count and
					// the count now describe likes; it runs only when the watches block produced
					// no friends.
					show.setLikesList(true);
					Iterator<String> likesIterator = jsonLikes.keys();

					while(likesIterator.hasNext()){
						JSONObject jsonLikesObject = jsonLikes.getJSONObject(likesIterator.next());

						if(jsonLikesObject.has("friends_count") && !jsonLikesObject.isNull("friends_count")){
							show.setFriendsWhoWatchedCount(jsonLikesObject.getInt("friends_count"));
						}

						if(jsonLikesObject.has("count") && !jsonLikesObject.isNull("count")){
							show.setWatchedCount(jsonLikesObject.getInt("count"));
						}

						if(jsonLikesObject.has("like_list") && !jsonLikesObject.isNull("like_list")){

							JSONArray likesListArray = jsonLikesObject.getJSONArray("like_list");

							for(int i=0; i < likesListArray.length(); i++){
								JSONObject jsonFrWatchObj = likesListArray.getJSONObject(i);
								PersonObject personObject = new PersonObject();

								if(jsonFrWatchObj.has("name") && !jsonFrWatchObj.isNull("name")){
									personObject.setName(jsonFrWatchObj.getString("name"));
								}

								if(jsonFrWatchObj.has("id") && !jsonFrWatchObj.isNull("id")){
									personObject.setId(jsonFrWatchObj.getString("id"));
								}

								if(jsonFrWatchObj.has("thumbnail") && !jsonFrWatchObj.isNull("thumbnail")){
									personObject.setImageUrl(jsonFrWatchObj.getString("thumbnail"));
								}

								show.addTofriendsWatched(personObject);
							}
						}
						// As with watches, only the first likes entry fills the list.
						break;

					}   
				}


			}

			Logger.printMessage(TAG, "*** No of videos fetched in results *** "+((videosArray == null)?"array is null in JSON":(videosArray.length())) , 11);
			int videosArrayLength = videosArray.length();


			// Example: three videos give result 1, clear the search list once, then append all
			// three; zero videos skip the loop and return 0.
			if (videosArrayLength > 0) {
				result = 1;
				
				// With a single video the search list is not cleared here; that case is decided
				// per element below, depending on isFromVideoId.
				if(videosArrayLength > 1){
					dataManager.emptySearchList();
				}

				for (int i = 0; i < videosArrayLength; i++) {

					JSONObject clipListJSONObj = videosArray.getJSONObject(i);
					Log.i(TAG,clipListJSONObj.toString());
					ClipListElement videoElement = new ClipListElement();
					// The same Show object is shared by all clips of this response, so anything
					// written to it later for one clip is seen by all of them.
					videoElement.setShow(show);
					videoElement.setLikeCount(show.getLikes());

					if (clipListJSONObj.has("title") && !clipListJSONObj.isNull("title")) {
						videoElement.setTitle(clipListJSONObj.getString("title"));
					} 

					if (clipListJSONObj.has("video_id") && !clipListJSONObj.isNull("video_id")) {
						videoElement.setVideoId(clipListJSONObj.getString("video_id"));
					} 

					if (clipListJSONObj.has("description") && !clipListJSONObj.isNull("description")) {
						videoElement.setDescription(clipListJSONObj.getString("description"));
					} 

					if (clipListJSONObj.has("large_thumbnail") && !clipListJSONObj.isNull("large_thumbnail")) {
						videoElement.setThumbnailUrl(clipListJSONObj.getString("large_thumbnail"));
					}  

					if (clipListJSONObj.has("url") && !clipListJSONObj.isNull("url")) {
						videoElement.setUrl(clipListJSONObj.getString("url"));
					} 

					if (clipListJSONObj.has("source_url") && !clipListJSONObj.isNull("source_url")) {
						videoElement.setSourceUrl(clipListJSONObj.getString("source_url"));
					} 

					if (clipListJSONObj.has("length_display") && !clipListJSONObj.isNull("length_display")) {
						videoElement.setDisplayLength(clipListJSONObj.getString("length_display"));

					} 

					if (clipListJSONObj.has("source") && !clipListJSONObj.isNull("source")) {
						videoElement.setSourceName(clipListJSONObj.getString("source"));
					} 

					if (clipListJSONObj.has("source_icon") && !clipListJSONObj.isNull("source_icon")) {
						videoElement.setSourceIconUrl(clipListJSONObj.getString("source_icon"));
					} 

					if (clipListJSONObj.has("view_count") && !clipListJSONObj.isNull("view_count")) {
						videoElement.setViewCount(clipListJSONObj.getString("view_count"));
					} 

					if (clipListJSONObj.has("is_embeddable") && !clipListJSONObj.isNull("is_embeddable")) {
						videoElement.setEmbeddable(clipListJSONObj.getBoolean("is_embeddable"));
					} 

					if (clipListJSONObj.has("dynamic_sprite") && !clipListJSONObj.isNull("dynamic_sprite")) {
						Log.v("KIM", "Insert Sprite");
						JSONObject jsonDynamic = clipListJSONObj.getJSONObject("dynamic_sprite");
						Log.v("KIM", jsonDynamic.toString());
						if(jsonDynamic.has("url") && !jsonDynamic.isNull("url")){
							videoElement.setDynamicSpriteUrl(jsonDynamic.getString("url"));
						}
						if(jsonDynamic.has("id") && !jsonDynamic.isNull("id")){
							videoElement.setDynamicSpriteId(jsonDynamic.getString("id"));
						}
						if(jsonDynamic.has("size") && !jsonDynamic.isNull("size")){
							videoElement.setDynamicSpriteSize(jsonDynamic.getString("size"));
						}
					} 

					// Thumbnail URLs are appended in array order; an entry that cannot be read as
					// a string throws to the outer catch.
					if (clipListJSONObj.has("thumbnails") && !clipListJSONObj.isNull("thumbnails")) {

						JSONArray thumbArray = clipListJSONObj.getJSONArray("thumbnails");
						for (int k = 0; k < thumbArray.length(); k++) {
							videoElement.addThumbnailURL(thumbArray.getString(k));
						}

					} 

					if (clipListJSONObj.has("content_type") && !clipListJSONObj.isNull("content_type")) {
						JSONObject jsonContentType = clipListJSONObj.getJSONObject("content_type");

						if(jsonContentType.has("id") && !jsonContentType.isNull("id")){
							videoElement.setContentType_id(jsonContentType.getString("id"));
						}

						if(jsonContentType.has("title") && !jsonContentType.isNull("title")){
							videoElement.setContentType_title(jsonContentType.getString("title"));
						}
					} 
					if (clipListJSONObj.has("date_added_display") && !clipListJSONObj.isNull("date_added_display")) {
						videoElement.setDateAddedDisplay(clipListJSONObj.getString("date_added_display"));
					} 

					// The visual summary has its own try, so a malformed summary only drops the
					// summary for this clip, logs the clip index and keeps the other fields.
					try {
						if (clipListJSONObj.has("visual_video_summary") && !clipListJSONObj.isNull("visual_video_summary")) {
							JSONObject jsonVisualSummary = clipListJSONObj.getJSONObject("visual_video_summary");
							// Because isNull is true for absent keys, a summary is built only when
							// both "sprites" and "frames" are present and non-null.
							if(!jsonVisualSummary.isNull("sprites") && !jsonVisualSummary.isNull("frames")){
								JSONObject jsonSprites = jsonVisualSummary.getJSONObject("sprites");
								JSONArray jsonFramesArray = jsonVisualSummary.getJSONArray("frames");
								VisualVideoSummary visualVideoSummary = new VisualVideoSummary(jsonSprites, jsonFramesArray);
								videoElement.setVisualVideoSummary(visualVideoSummary);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.printMessage(TAG,"*** element index is *** "+i,11);
					} 
					
					// embedded swf player data
					if(clipListJSONObj.has("embed") && !clipListJSONObj.isNull("embed")){
						
						// Inside "embed", the "swf" object and its "url" and "flashvars" are read
						// without checks; if one is missing, the exception reaches the outer
						// catch, later videos are skipped and 0 is returned.
						JSONObject swfObject = clipListJSONObj.getJSONObject("embed");
						swfObject = swfObject.getJSONObject("swf");
						videoElement.setSwfURL(swfObject.getString("url"));
						videoElement.setSwfCode(swfObject.getString("flashvars"));
					}
					
					// Season and episode are stored on the clip itself here and again on its
					// shared Show by addTvInfoToListItem.
					if(clipListJSONObj.has("season") && !clipListJSONObj.isNull("season")){
						videoElement.setSeason(clipListJSONObj.getString("season"));
						Log.v(TAG, "Season is set to "+clipListJSONObj.getString("season"));
					}
					
					if(clipListJSONObj.has("episode") && !clipListJSONObj.isNull("episode")){
						videoElement.setEpisode(clipListJSONObj.getString("episode"));
					}
					
					if(clipListJSONObj.has("appearances") && !clipListJSONObj.isNull("appearances")){
						JSONArray jsonRelatedAppearences = clipListJSONObj.getJSONArray("appearances");
						
						for(int relatedIndex = 0; relatedIndex < jsonRelatedAppearences.length(); relatedIndex++){
							JSONObject relatedObject = jsonRelatedAppearences.getJSONObject(relatedIndex);
							// Because the Show is shared, appearances from every clip in the
							// response accumulate in one list.
							addRelatedEntity(videoElement, relatedObject);
						}
					}
					
					// for playable id
					if(clipListJSONObj.has("playable_video_id") && !clipListJSONObj.isNull("playable_video_id")){
						videoElement.setPlayableVideoId(clipListJSONObj.getString("playable_video_id"));
					}

					//Add TV information to the episode.
					addTvInfoToListItem(videoElement, clipListJSONObj);

					Log.v("KIM", "Elements#: "+videosArrayLength);
					// A lone result becomes the detail-screen element; when the request came from
					// a video-id lookup, the search list is also replaced by just this element so
					// both views show the same clip.
					if (videosArrayLength == 1) {
						dataManager.setElementForVideoDetail(videoElement);
						Log.v(TAG, " element for video id set");

						if (dataManager.isFromVideoId()) {
							Log.v(TAG,"*** *** Clearing the search list ***** only one result is found");
							dataManager.emptySearchList();
							dataManager.getSearchClipsList().add(videoElement);
						}

					} else {
						// For several results the list was already emptied before the loop, so the
						// elements end up in response order.
						dataManager.addSearchListElement(videoElement);
						Log.v("video detail parser"," search result added");
					}

				}
			}else {
				result = 0;
			}
		} catch (Exception e) {
			// Any exception not handled by the inner tries lands here and forces 0, whatever was
			// stored before it.
			result = 0;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Converts one appearance into a PersonObject and adds it to the clip's Show; "title" supplies
	 * the name, and is_person is true only when its string form equals "true", so both a JSON true
	 * and the string "true" match.
	 */
	private void addRelatedEntity(ClipListElement listElement,	JSONObject relatedObject) {
		try {
			PersonObject person = new PersonObject();
			if (relatedObject.has("id")
					&& !relatedObject.isNull("id")) {
				person.setId(relatedObject.getString("id"));
			}
			if (relatedObject.has("thumbnail")
					&& !relatedObject.isNull("thumbnail")) {
				person.setImageUrl(relatedObject.getString("thumbnail"));
			}
			if (relatedObject.has("title")
					&& !relatedObject.isNull("title")) {
				person.setName(relatedObject.getString("title"));
			}
			if (relatedObject.has("is_person")
					&& !relatedObject.isNull("is_person")) {
				person.setPerson(relatedObject.getString("is_person").equals("true"));
			}
			// In parseResponse every element already carries the shared Show, so this only creates
			// one for an element that has none.
			if(listElement.getShow() == null)
				listElement.setShow(new Show());
			
			listElement.getShow().addToAppearences(person);
			
			    
		} catch (Exception e) {
			// A failure drops only this one appearance; the caller keeps going with the next one.
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the clip's show name (from the nested "show.name"), season and episode onto its Show;
	 * with the shared Show, the values from the last clip in the response remain.
	 */
	private void addTvInfoToListItem(ClipListElement videoElement, JSONObject jsonObject) {
		try {
			if (jsonObject.has("tv_information") && !jsonObject.isNull("tv_information")) {
				jsonObject.getJSONObject("tv_information");
			}

			// Ensures getShow() is non-null before the setters below dereference it.
			if(videoElement.getShow() == null)
				videoElement.setShow(new Show());
			if(jsonObject.has("show") && !jsonObject.isNull("show")){
				JSONObject jsonShow = jsonObject.getJSONObject("show");
				if(jsonShow.has("name") && !jsonShow.isNull("name")){
					videoElement.getShow().setShowName(jsonShow.getString("name"));
				}
			}

			if (jsonObject.has("season") && !jsonObject.isNull("season")) {
				videoElement.getShow().setSeason(jsonObject.getString("season"));
				Log.v(TAG, "Season is set to "+jsonObject.getString("season"));
			}
			
			if (jsonObject.has("episode") && !jsonObject.isNull("episode")) {
				videoElement.getShow().setEpisode(jsonObject.getString("episode"));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
