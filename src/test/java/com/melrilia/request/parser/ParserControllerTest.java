package com.melrilia.request.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrilia.db.DbManager;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;
import com.melrilia.model.UserProfile;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each action reaches its parser, which fills DataManager from a reply of the shape it reads. */
@RunWith(RobolectricTestRunner.class)
public class ParserControllerTest {

	private DataManager dm;

	@Before
	public void setUp() {
		DbManager.createInstance(RuntimeEnvironment.getApplication());
		dm = DataManager.getInstance();
		dm.resetDataModel();
		dm.setSearchClipsList(new ArrayList<ClipListElement>());
	}

	private static byte parse(String action, String json) {
		return new ParserController(action).parseResonseFromString(json.replace('\'', '"'));
	}

	private static final String CLIP = "{'title':'Pilot','video_id':'v%d','description':'d','thumbnail':'http://img.example/t.jpg',"
			+ "'url':'http://vid.example/v','source':'Net','source_icon':'http://img.example/s.png','length_display':'22:00',"
			+ "'date_added_display':'today','view_count':'1200','tv_episode_information':{'season':'1','episode':'%d'},"
			+ "'content_type':{'id':'2'}}";

	@Test
	public void searchAndRelatedListsAppendClipsWithLikesAndRefinements() {
		String reply = "{'matching_results':7,'did_you_mean':'pilots','quick_refine':{'show_id':42,'show_name':'Show'},"
				+ "'videos':[" + String.format(CLIP, 1, 1) + "," + String.format(CLIP, 2, 2) + "],"
				+ "'social_layer':{'likes':{'v1':{'count':3,'liked':true}}}}";
		assertEquals(1, parse("video_search", reply));
		assertEquals(2, dm.getSearchClipsList().size());
		assertEquals(7, dm.getMatchingResults());
		assertEquals("pilots", dm.getObject("did_you_mean"));
		assertEquals("42", dm.getObject("refine_id"));
		assertEquals("v2", dm.getSearchClipsList().get(1).getVideoId());
		assertTrue(dm.getSearchClipsList().get(0).getLikeObject().getLiked());

		dm.emptyRelatedVideosList();
		assertEquals(1, parse("related_videos", "{'Related Videos':[" + String.format(CLIP, 3, 3) + "]}"));
		assertEquals("v3", dm.getrelatedClipsList().get(0).getVideoId());
	}

	@Test
	public void videoIdSearchKeepsOneMatchOrTheListAndNoMatchFails() {
		assertEquals(1, parse("video_id_search", "{'results':{'matches':[{'VideoId':'abc','is_commercial_ad':true}]}}"));
		assertEquals("abc", dm.getObject("video_id_search_result"));
		assertTrue(dm.isCommercialAd());

		assertEquals(1, parse("video_id_search", "{'results':{'matches':[{'VideoId':'a1','is_commercial_ad':false},{'VideoId':'a2'}]}}"));
		assertEquals(2, ((ArrayList<?>) dm.getObject("video_id_search_result_list")).size());

		assertEquals(0, parse("video_id_search", "{'results':{'matches':[]}}"));
	}

	@Test
	public void videoLookupSetsTheDetailWithShowAndSocialLayer() {
		String reply = "{'videos':[{'title':'Pilot','video_id':'v1','description':'d','large_thumbnail':'http://img.example/l.jpg',"
				+ "'url':'http://vid.example/v1','source_url':'http://vid.example','length_display':'22:00','source':'Net',"
				+ "'source_icon':'http://img.example/s.png','view_count':'99','is_embeddable':true,'content_type':{'id':'1','title':'Episode'},"
				+ "'date_added_display':'today','season':'1','episode':'2','appearances':[{'id':'p1','thumbnail':'http://img.example/p.jpg','title':'Ann','is_person':true}]}],"
				+ "'show_information':{'show_name':'Show','show_id':'42','season':'1','episode':'2','episode_name':'Pilot',"
				+ "'external_links':{'amazon':'a','itunes':'i','wikipedia':'w','netflix':'n','imdb':'m'},'cast':[{'name':'Ann','thumbnail':'t','id':'p1'}]},"
				+ "'social_layer':{'likes':{'v1':{'count':10,'liked':true}},'watches':{'v1':{'friends_count':1,'count':40,'watch_list':[{'name':'Bo','id':'u2','thumbnail':'t'}]}}}}";
		assertEquals(1, parse("video_lookup", reply));
		ClipListElement detail = dm.getElementForVideoDetail();
		assertEquals("v1", detail.getVideoId());
		assertEquals("Show", detail.getShow().getShowName());
		assertEquals(40, detail.getShow().getWatchedCount());
		assertEquals("Bo", detail.getShow().getFriendsWhoWatched().get(0).getName());

		assertEquals(0, parse("video_lookup", "{'videos':[]}"));
	}

	@Test
	public void videoAdKeepsTheAdAndItsHotspots() {
		String reply = "{'videos':[{'video_id':'ad1','playable_video_id':'p','title':'Soda','large_thumbnail':'http://img.example/l.jpg','source':'Ads',"
				+ "'commercial_ad':{'image_url':'http://img.example/ad.jpg','polygon_urls':[{'url':'http://shop.example','polygon_vertices':[0,0,10,0,10,10]}]}}]}";
		assertEquals(1, parse("video_ad", reply));
		assertEquals("ad1", dm.getVideoAd().videoId);
		assertEquals(1, dm.getVideoAd().polygonUrls.length);
	}

	@Test
	public void authenticationStoresTheTokens() {
		assertEquals(1, parse("authenticate", "{'error':false,'token':{'persistent':'p','session':'s'}}"));
		assertEquals("p", dm.getObject("token_persistent"));
		assertEquals("s", dm.getObject("token_session"));
	}

	@Test
	public void queueHistoryAndRecommendationsGoToTheirListsAndABadTokenIsThree() {
		String videos = "{'error':false,'results':{'matching_results':45,'videos':[{'title':'T','video_id':'r1','thumbnail':'http://img.example/t.jpg',"
				+ "'url':'u','length_display':'1:00','source':'S','source_icon':'i','reason':'Because you liked Show','view_count':'5',"
				+ "'tv_episode_information':{'season':'1','episode':'1'},'content_type':{'id':'1','title':'Clip'}}]}}";
		dm.clearRecommendations();
		assertEquals(1, parse("recommendations_get", videos));
		assertEquals("Because you liked Show", dm.getRecommendations().get(0).getRecommendationReason());
		assertEquals(45, dm.getTrendingCount());
		assertEquals(1, parse("queue_get", videos));
		assertEquals("r1", dm.getMyQueue().get(0).getVideoId());
		assertEquals(1, parse("history_get", videos));
		assertEquals("r1", dm.getHistory().get(0).getVideoId());

		assertEquals(3, parse("recommendations_get", "{'error':true,'message':'bad token','error_code':1}"));
		assertEquals(0, parse("recommendations_get", "{'error':true,'message':'down','error_code':2}"));
	}

	@Test
	public void entityInformationFillsTheEntityWithItsVideoGroups() {
		String reply = "{'entities':{'42':{'entity_id':'42','title':'Show','is_person':false,'thumbnail':'http://img.example/s.jpg','url':'u','background':'About',"
				+ "'external_links':{'amazon':'a','itunes':'i','wikipedia':'w','netflix':'n','imdb':'m'},"
				+ "'related_entities':[{'card_id':'p1','thumbnail':'t','title':'Ann'}],"
				+ "'video_groups':[{'id':'Full Episodes','title':'Episodes','videos':[{'video_id':'e1','title':'Ep 1','view_count':'3','thumbnail':'t',"
				+ "'length_display':'22:00','source_icon':'i','source':'S','date_added_display':'today','tv_episode_information':{'season':'1','episode':'1'}}]},"
				+ "{'id':'Related','title':'Related','videos':[]}],"
				+ "'social_layer':{'likes':{'count':12,'liked':false,'friends_count':0,'like_list':[]},'watches':{'count':40,'friends_count':0,'watch_list':[]}}}}}";
		assertEquals(1, parse("entity_information", reply));
		ClipListElement entity = dm.getElementForEntityInfo();
		assertEquals("Show", entity.getTitle());
		assertEquals(2, entity.getVideoGroups().size());
		assertEquals("e1", entity.getVideoGroups().get(0).getVidoes().get(0).getVideoId());

		assertEquals(0, parse("entity_information", "{'error':true}"));
	}

	@Test
	public void tweetsCommentsAndPostedComments() {
		assertEquals(1, parse("video_tweets", "{'error':false,'tweets':[{'tweet_created_at':'now','tweet_id':'1','tweet_source':'web',"
				+ "'tweet_text':'Great show','user_id':'9','user_name':'Bo','user_profile_image_url':'i','user_screen_name':'bo'}]}"));
		assertEquals("Great show", dm.getTweets().get(0).getTweetText());

		dm.getComments().clear();
		assertEquals(1, parse("user/comment", "{'error':false,'results':{'comments':[{'name':'Ann','time':'5 minutes ago','comment':'Nice','image':'i'},"
				+ "{'name':'Bo','time':'1 hour ago','comment':'Fun','image':'i'}]}}"));
		assertEquals(2, dm.getComments().size());
		assertEquals("Fun", dm.getComments().get(1).getText());
		assertEquals(1, parse("user/comment_post", "{'error':false,'message':'Posted'}"));
		assertEquals(0, parse("user/comment_post", "{'error':true,'message':'No token'}"));
	}

	@Test
	public void profileKeepsTheUserStatsAndActivity() {
		assertEquals(1, parse("user/activity", "{'error':false,'results':{'user':{'name':'Ann','tagline':'hi','following':true,'thumbnail':'t','user_id':42,'is_you':false},"
				+ "'stats':{'following':3,'followers':5,'liked':7,'watched':9},"
				+ "'activity':[{'who':'Ann','type':1,'when':'today','liked':true,'what':{'id':'v1','header':'Pilot','tagline':'Show','thumbnail':'t'}}]}}"));
		UserProfile profile = dm.getUserProfile();
		assertEquals("Ann", profile.getUserName());
		assertEquals("42", profile.getUserId());
		assertTrue(profile.isFollowing());
		assertEquals(5, profile.getFollowers());
		assertEquals("Pilot", profile.getActivities().get(0).getWhatHeader());
		assertEquals(3, parse("user/activity", "{'error':true,'message':'bad token','error_code':1}"));
	}

	@Test
	public void trendingAppendsAndTrendingHomeReplaces() {
		String reply = "{'error':false,'results':[{'id':42,'name':'Show','tagline':'t','thumbnail':'i','type':'TV Show','when':'2 hours ago','why':'120 views'},"
				+ "{'id':7,'name':'Ann','tagline':'t','thumbnail':'i','type':'User','when':'now','why':'3 follows'}]}";
		dm.getTrending().clear();
		assertEquals(1, parse("trending", reply));
		assertEquals(1, parse("trending", reply));
		assertEquals(4, dm.getTrending().size());
		assertEquals(1, parse("trending_home", reply));
		assertEquals(1, parse("trending_home", reply));
		assertEquals(2, dm.getTrendingHome().size());
		assertEquals("User", dm.getTrendingHome().get(1).getType());
	}

	@Test
	public void featuredSuggestionsAndPeopleToFollow() {
		assertEquals(1, parse("featured_terms", "{'terms':[{'term':'news','url':'u'},{'term':'sports','url':'u'}]}"));
		assertEquals("sports", dm.getFeatured().get(1).getTerm());
		assertEquals(1, parse("suggestions", "{'suggested_search':[{'entry':'pilot'},{'entry':'pilots'}]}"));
		assertEquals("pilots", dm.getSuggestions().get(1));
		assertEquals(1, parse("user/recommendations", "{'error':false,'results':{'matching_results':2,'people':[{'id':7,'name':'Ann','tagline':'t','thumbnail':'i','liked':false},"
				+ "{'id':8,'name':'Bo','tagline':'t','thumbnail':'i','liked':true}]}}"));
		assertEquals(8, dm.getRecommendedFriends().getPeopleList().get(1).getId());
		assertEquals(0, parse("user/recommendations", "{'error':false,'results':{'matching_results':0}}"));
	}

	@Test
	public void likeFollowShareAndFollowsAddSucceedOnlyWithoutAnError() {
		for (String action : new String[] { "user/like", "user/follow", "user/share" }) {
			assertEquals(1, parse(action, "{'error':false}"));
			assertEquals(0, parse(action, "{'error':true,'message':'x'}"));
		}
		assertEquals(1, parse("follows_add", "{'error':false}"));
		assertEquals(0, parse("follows_add", "{'error':true,'message':'x'}"));
		assertEquals(0, parse("news", "{}"));
	}
}
