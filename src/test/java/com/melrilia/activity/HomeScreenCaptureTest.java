package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Capture for a result: in landscape the capture button records a clip on the capture screen,
 * which hands it back; with polling off HomeScreen uploads it and opens the match's detail screen,
 * or says that nothing matched.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenCaptureTest extends WithStandInServer {

	@Test
	public void aCapturedClipOpensTheMatchedVideosDetailScreen() throws Exception {
		HomeScreen home = homeInLandscape();
		capture(home, "MLSIG-KITCHEN-S2E5");
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoDetailScreenImpl.class.getName(), detail.getComponent().getClassName());
		assertEquals("104", detail.getStringExtra("current_video_detail_id"));
		assertTrue(detail.getBooleanExtra("skipVideoLookup", false));
		assertEquals("Kitchen Wars: Pie Night", DataManager.getInstance().getElementForVideoDetail().getTitle());
		// Home stays open underneath the detail screen it started.
		assertFalse(home.isFinishing());
	}

	@Test
	public void aClipOfNothingKnownIsSaidToMatchNothing() throws Exception {
		HomeScreen home = homeInLandscape();
		capture(home, "static");
		String noMatch = home.getString(R.string.no_match_found);
		waitFor(() -> noMatch.equals(ShadowToast.getTextOfLatestToast()));
		// For a clip that matches nothing, no screen starts; only the toast tells the user.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anUploadAnsweredWithAPageThatIsNotJsonMatchesNothingNotTheLastClip() throws Exception {
		HomeScreen home = homeInLandscape();
		capture(home, "MLSIG-KITCHEN-S2E5");
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// Consumes the first clip's detail intent, so the null check below sees only what the
		// second capture starts.
		shadowOf(home).getNextStartedActivity();
		server.on("upload", call -> "<html><body>Service unavailable</body></html>");
		try {
			capture(home, "MLSIG-HARBOR-S1E2");
			String noMatch = home.getString(R.string.no_match_found);
			waitFor(() -> noMatch.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			server.stop();
			server = StandInServer.start();
		}
	}

	/** HomeScreen, turned to landscape, with polling off. */
	private static HomeScreen homeInLandscape() {
		// Written to the preference file before the activity is built, so HomeScreen reads polling
		// as off from its first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("MelriLiaPrefFile", Context.MODE_PRIVATE).edit().putBoolean("polling", false).commit();
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
		// The qualifier changes after setup, and configurationChange delivers it to the running
		// activity. The capture button is then looked up in this landscape state.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		return controller.get();
	}

	/** Presses the capture button and films the content on the capture screen it starts, which returns. */
	private static void capture(HomeScreen home, String content) throws Exception {
		home.findViewById(R.id.btn_video_capture).performClick();
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraLandscape.class.getName(), capture.getComponent().getClassName());
		CameraLandscape screen = Robolectric.buildActivity(CameraLandscape.class, capture).setup().get();
		// Marks HomeScreen as the caller, as startActivityForResult would, so the camera screen
		// has somewhere to return its clip.
		shadowOf(screen).setCallingActivity(home.getComponentName());
		CameraLandscapeTest.film(screen, content);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Feeds the camera screen's result code and intent to HomeScreen as the answer to the
		// capture intent it started.
		shadowOf(home).receiveResult(capture, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
