package com.melrilia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.model.UserActivity;
import com.melrilia.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the signed-in user does and sees of others: likes, follows, shares, the profile, who to
 * follow and the recommendations; each change shows in a later answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRequestsTest extends WithStandInServer {

	private final DataManager dataManager = DataManager.getInstance();
	private RequestProcessor requestProcessor;

	@Before
	public void signIn() {
		requestProcessor = RequestProcessor.getInstance();
		dataManager.setFBAccessToken(SIGNED_IN);
	}

	private static Bundle bundle(String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2)
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		return bundle;
	}

	@Test
	public void aLikeCountsInTheNextLookup() {
		assertEquals(1, requestProcessor.likeRequest(bundle("video_id", "103", "method", "like")));
		requestProcessor.fetchVideoDetail("103", false);
		assertEquals(1, dataManager.getElementForVideoDetail().getLikeCount());
		assertTrue(dataManager.getElementForVideoDetail().getShow().isLiked());

		assertEquals(1, requestProcessor.likeRequest(bundle("video_id", "103", "method", "unlike")));
		requestProcessor.fetchVideoDetail("103", false);
		assertEquals(0, dataManager.getElementForVideoDetail().getLikeCount());
	}

	@Test
	public void someoneFollowedLeavesWhoToFollow() {
		assertEquals(1, (byte) requestProcessor.fetchRecomendedFriendsList(bundle("type", "people")));
		assertEquals(2, dataManager.getRecommendedFriends().getPeopleList().size());
		assertEquals("Eli Grant", dataManager.getRecommendedFriends().getPeopleList().get(0).getName());

		assertEquals(1, requestProcessor.followSomeone(bundle("method", "follow", "user_id", "3")));
		requestProcessor.fetchRecomendedFriendsList(bundle("type", "people"));
		assertEquals(1, dataManager.getRecommendedFriends().getPeopleList().size());
		assertEquals(4, dataManager.getRecommendedFriends().getPeopleList().get(0).getId());
	}

	@Test
	public void aShareShowsInTheProfileAndOtherProfilesSayWhetherTheyAreFollowed() {
		assertEquals(1, (byte) requestProcessor.shareVideoOnFb(bundle("video_id", "105", "message", "Soup!")));

		assertEquals(1, (byte) requestProcessor.loadProfileData(new Bundle()));
		UserProfile me = dataManager.getUserProfile();
		assertTrue(me.isMyProfile());
		assertEquals(2, me.getWatched());
		UserActivity shared = me.getActivities().get(0);
		assertEquals("105", shared.getWhatId());
		assertEquals("Kitchen Wars: Soup Round", shared.getWhatHeader());

		assertEquals(1, (byte) requestProcessor.loadProfileData(bundle("user_id", "2")));
		assertEquals("Dana Fields", dataManager.getUserProfile().getUserName());
		assertTrue(dataManager.getUserProfile().isFollowing());
	}

	@Test
	public void recommendationsNeedTheUserSignedIn() {
		assertEquals(1, (byte) requestProcessor.getRecommendations(1));
		assertEquals(2, dataManager.getRecommendations().size());
		assertEquals(3, dataManager.getTrendingCount());
		assertEquals("Dana Fields likes this", dataManager.getRecommendations().get(0).getRecommendationReason());

		dataManager.setFBAccessToken("");
		assertEquals(ResultType.INVALID_FB_ACCESS_TOKEN, (byte) requestProcessor.getRecommendations(1));
	}
}
