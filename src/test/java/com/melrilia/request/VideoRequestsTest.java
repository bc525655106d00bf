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

/** The video detail screen's lookup, and an unknown id that fails without losing the shown video. */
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
}
