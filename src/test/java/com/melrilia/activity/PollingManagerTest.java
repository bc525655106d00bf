package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The capture screen's identification: the clip is uploaded, then its verdict is polled for. */
@RunWith(RobolectricTestRunner.class)
public class PollingManagerTest extends WithStandInServer {

	@Test
	public void theVerdictComesAfterTheServerSaysToWait() throws Exception {
		recordClip("MLSIG-HARBOR-S1E2");
		final Boolean[] outcome = new Boolean[1];
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		long start = System.currentTimeMillis();
		new PollingManager(screen, success -> outcome[0] = success).uploadVideo();
		waitFor(() -> outcome[0] != null);
		assertTrue(outcome[0]);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("102", DataManager.getInstance().getObject("video_id_search_result"));
		assertEquals("Harbor Lights: The Keeper", DataManager.getInstance().getElementForVideoDetail().getTitle());
	}
}
