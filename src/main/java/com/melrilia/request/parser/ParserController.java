/*
 * Routes a raw server response to the parser that matches the request action given at
 * construction, and returns that parser's byte outcome. The action is compared case-insensitively
 * against a fixed chain of names. Each branch builds a new parser, so no parser state carries
 * across calls, and the parsers store their results in the shared DataManager singleton. Three
 * actions reuse one parser with a byte selector, and trending uses a boolean to pick the
 * home-screen list. Like, follow and share are checked by a substring test instead of a full
 * parse.
 */
package com.melrilia.request.parser;

import com.melrilia.model.DataManager;
import com.melrilia.utils.Constants;

public class ParserController implements Constants{

	private final DataManager dataManager = DataManager.getInstance();
	private final boolean isCanceled = false;
	/**
	 * Fixed for the controller's lifetime, so one instance parses responses for one request type
	 * only; a null action would throw at the first equalsIgnoreCase.
	 */
	private  final String action;

	public ParserController(String action) {
		this.action = action;
	}

	/**
	 * Returns 1 when parsing succeeded and 0 when it failed or the action matched no branch; some
	 * parsers also return 3, which reaches the caller unchanged.
	 */
	public byte parseResonseFromString(String responseData) {

		byte outcome = 0;
		
		if(action.equalsIgnoreCase("video_search")) {
			// parsing search videos response
			ParserClipsList clipsListParser = new ParserClipsList();
			// Selector 0 marks a search result list; the related-videos branch below passes 1 to
			// the same parser.
			outcome = clipsListParser.parseResponse(action, responseData, (byte) 0);

		} else if(action.equalsIgnoreCase("related_videos")) {

			// parsing related videos response
			ParserClipsList clipsListParser = new ParserClipsList();
			outcome = clipsListParser.parseResponse(action, responseData, (byte) 1);

		} else if(action.equalsIgnoreCase("video_id_search")) {

			// parsing by video id response
			ParserVideoIdResult videoResultParser = new ParserVideoIdResult();
			outcome = videoResultParser.parseResponse(action, responseData);
		} 

		else if(action.equalsIgnoreCase("video_lookup")) {

			// parsing video lookup response
			ParserVideoDetail videoResultParser = new ParserVideoDetail();
			outcome = videoResultParser.parseResponse(action, responseData);

		}
		else if(action.equalsIgnoreCase("video_ad")) {

			// parsing video ad response
			ParserVideoAd videoAdResultParser = new ParserVideoAd();
			outcome = videoAdResultParser.parseResponse(action, responseData);
		} 

		else if(action.equalsIgnoreCase("authenticate")) {

			ParserAuthentication authenticateResultParser = new ParserAuthentication();
			outcome = authenticateResultParser.parseResponse(action, responseData);
		}

		else if(action.equalsIgnoreCase("queue_get") ){

			// parsing queue get response
			ParserQueueHistoryGet actionParser = new ParserQueueHistoryGet();
			// Selector 2 makes ParserQueueHistoryGet append each parsed clip to the queue list;
			// history passes 3 and recommendations passes 4.
			outcome= actionParser.parseResponse(action, responseData,(byte) 2);

		}
		else if(action.equalsIgnoreCase("follows_add") ){

			// parsing follow add response
			ParserAddFollow actionParser = new ParserAddFollow();
			outcome= actionParser.parseResponse(action, responseData);
		}
		else if(action.equalsIgnoreCase("history_get")){

			// parsing get history response
			ParserQueueHistoryGet actionParser = new ParserQueueHistoryGet();
			outcome= actionParser.parseResponse(action, responseData,(byte) 3);   		
		}
		else if(action.equalsIgnoreCase("entity_information")){
			ParserAppearence appearancesParser = new ParserAppearence();
			outcome = appearancesParser.parseResponse(action, responseData);
		}
		
		else if(action.equalsIgnoreCase("recommendations_get")){

			// parsing get recommendations response
			ParserQueueHistoryGet actionParser = new ParserQueueHistoryGet();
			outcome= actionParser.parseResponse(action, responseData,(byte) 4);   		
		} 
		
		else if(action.equalsIgnoreCase("video_tweets")){

			ParserTweets tweetsParser = new ParserTweets();
			outcome= tweetsParser.parseResponse(action, responseData);   		
		}

		else if(action.equalsIgnoreCase("user/comment") ||  action.equalsIgnoreCase("user/comment_post")){

			// Both comment actions go to this one parser, with the action passed through
			// unchanged.
			ParserComments commentsParser = new ParserComments();
			outcome= commentsParser.parseResponse(action, responseData );
		}

		else if(action.equalsIgnoreCase("user/activity")) {
			
			ParserProfile profileParser = new ParserProfile();
			outcome= profileParser.parseResponse(action, responseData );
		}

		else if(action.equalsIgnoreCase("trending")){

			ParserTrending trendingParser = new ParserTrending();
			// Passing false makes the parser append to the general trending list; trending_home
			// below passes true to replace the home-screen list instead.
			outcome = trendingParser.parseResponse(action, responseData, false);
		}

		else if(action.equalsIgnoreCase("featured_terms")) {

			ParserFeatured featuredParser = new ParserFeatured();
			outcome = featuredParser.parseResponse(action, responseData);
		}
		
		else if(action.equalsIgnoreCase("suggestions")) {

			ParserSuggestions suggestionParser = new ParserSuggestions();
			outcome = suggestionParser.parseResponse(action, responseData);
		}
		
		else if(action.equalsIgnoreCase("user/recommendations")){
			
			ParserFriendsRecommendation recommendParser = new ParserFriendsRecommendation();
			outcome = recommendParser.parseResponse(action, responseData);
		}
		else if(action.equalsIgnoreCase("trending_home")){

			ParserTrending trendingParser = new ParserTrending();
			outcome = trendingParser.parseResponse(action, responseData, true);
		}
		else if(action.equalsIgnoreCase("user/like")){
			// parsing user vote (like) response
			if(responseData.contains("\"error\":false")){
				outcome = 1;
			}else{
				outcome = 0;
			}
		}
		else if(action.equalsIgnoreCase("user/follow")){
			// parsing user follow/unfollow response
			if(responseData.contains("\"error\":false")){
				outcome = 1;
			}else{
				outcome = 0;
			}
		}
		else if(action.equalsIgnoreCase("user/share")){
			// parsing user share response
			if(responseData.contains("\"error\":false")){
				outcome = 1;
			}else{
				outcome = 0;
			}
		}
		// Still 0 when no branch matched the action.
		return outcome; 
	}
}
