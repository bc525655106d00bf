/*
 * Starts HomeScreen, taps the nav bar's Vid button and checks which screen the status check opens.
 * By default it is CameraLandscape. Once pref_use_streaming is true it is VideoIdFinal. When the
 * server's status reply sets error, it is ErrorScreen with error type 13. The error page shows the
 * server's header and detail, and its own string for the second header the reply leaves out.
 */
package com.melrilia.android.videoid;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.melrilia.WithStandInServer;
import com.melrilia.activity.CameraLandscape;
import com.melrilia.activity.ErrorScreen;
import com.melrilia.activity.HomeScreen;
import com.melrilia.activity.R;
import com.melrilia.activity.VideoIdFinal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Vid tab asks the server whether video ID is available, then opens the capture screen or the error page. */
@RunWith(RobolectricTestRunner.class)
public class VideoIdStatusAsyncTaskTest extends WithStandInServer {

	@Test
	public void theVidTabOpensTheCaptureScreenTheSettingNamesOrTheServersError() throws Exception {
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Waits for the home screen's own dialog to close, so the latest dialog that tapVid checks
		// afterwards belongs to the status check.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals(CameraLandscape.class.getName(), tapVid(home).getComponent().getClassName());
		// Committed synchronously before the next tap reads the setting.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("pref_use_streaming", true).commit();
		assertEquals(VideoIdFinal.class.getName(), tapVid(home).getComponent().getClassName());

		// The server's texts, and the page's own where it sends none.
		server.catalogue.data.add("video_id_status", JsonParser.parseString("{\"error\": true, \"error_header1\": \"Video ID is resting\","
				+ " \"error_detail\": \"Try again in an hour.\"}"));
		Intent error = tapVid(home);
		assertEquals(ErrorScreen.class.getName(), error.getComponent().getClassName());
		assertEquals(13, error.getIntExtra("error_type", 0));
		ErrorScreen page = Robolectric.buildActivity(ErrorScreen.class, error).setup().get();
		assertEquals("Video ID is resting", text(page, R.id.error_header1));
		assertEquals(page.getString(R.string.error_screen_default_header2), text(page, R.id.error_header2));
		assertEquals("Try again in an hour.", text(page, R.id.error_detail));
	}

	/** Taps the nav bar's Vid button; gives the screen it opens once the check's dialog is gone. */
	private static Intent tapVid(HomeScreen home) throws Exception {
		home.findViewById(R.id.ib_nb_id).performClick();
		// peek waits without taking the intent; by the time it is started, the check's dialog must
		// already be dismissed.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(home).getNextStartedActivity();
	}
}
