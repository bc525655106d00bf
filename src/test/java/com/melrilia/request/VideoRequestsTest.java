package com.melrilia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melrilia.WithStandInServer;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video detail screen's requests: lookup, related videos and comments; VideoAdScreen's ad. */
@RunWith(RobolectricTestRunner.class)
public class VideoRequestsTest extends WithStandInServer {

	private final DataManager dataManager = DataManager.getInstance();

	private static Bundle bundle(String... keysAndValues) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2)
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		return bundle;
	}

	@Test
	public void aLookupGivesTheVideoWithItsShowAndLikesAndAnUnknownIdFails() {
		dataManager.setFBAccessToken(SIGNED_IN);
		assertEquals(1, (byte) RequestProcessor.getInstance().fetchVideoDetail(bundle("video_id", "101")));
		ClipListElement video = dataManager.getElementForVideoDetail();
		assertEquals("Harbor Lights: The Storm", video.getTitle());
		assertEquals("Harbor Lights", video.getShow().getShowName());
		assertEquals(2, video.getShow().getPersonsList().size());
		assertEquals(2, video.getLikeCount());
		assertTrue(video.getShow().isLiked());

		assertEquals(0, (byte) RequestProcessor.getInstance().fetchVideoDetail(bundle("video_id", "v99")));
		assertEquals("101", dataManager.getElementForVideoDetail().getVideoId());
	}

	@Test
	public void relatedVideosShareTheShowOrItsPeople() {
		assertEquals(1, (byte) RequestProcessor.getInstance().fetchRelatedVideos("101"));
		assertEquals(2, dataManager.getrelatedClipsList().size());
		assertEquals("102", dataManager.getrelatedClipsList().get(0).getVideoId());
		assertEquals("103", dataManager.getrelatedClipsList().get(1).getVideoId());
	}

	@Test
	public void aPostedCommentIsReadBack() {
		dataManager.setFBAccessToken(SIGNED_IN);
		Bundle post = bundle("method", "post", "video_id", "102", "comment", "What a finale");
		assertEquals(1, (byte) RequestProcessor.getInstance().processComments(post));
		assertEquals(1, (byte) RequestProcessor.getInstance().processComments(post));

		assertEquals(1, (byte) RequestProcessor.getInstance().processComments(bundle("method", "get", "video_id", "102")));
		assertEquals(2, dataManager.getComments().size());
		assertEquals("Local Viewer", dataManager.getComments().get(0).getName());
		assertEquals("What a finale", dataManager.getComments().get(0).getText());
	}

	@Test
	public void theAdOfACommercialHasItsLinkedAreas() {
		assertEquals(1, (byte) RequestProcessor.getInstance().fetchVideoAd(bundle("video_id", "ad1")));
		assertEquals("ad1", dataManager.getVideoAd().videoId);
		assertEquals(1, dataManager.getVideoAd().polygonUrls.length);
	}
}
