/*
 * Opens ShareScreen in one of two ways: from a bare video ID, so the screen looks the video up
 * itself, or as VideoDetailScreenImpl opens it, with the detail fetched in advance through
 * RequestProcessor and skipVideoLookup set. share() types a comment and presses btnComment.
 * waitForStart waits for the next started activity and consumes it. Each test then checks the
 * result by asking RequestProcessor for comments or profile data and reading them from the
 * DataManager singleton.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.request.RequestProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Commenting on and sharing a video, reached from a video ID or from the video's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest extends WithStandInServer {

	private final DataManager dataManager = DataManager.getInstance();

	/** The screen as VideoDetailScreenImpl opens it, on the video it already looked up. */
	private ShareScreen fromDetailScreen(String videoId, String redirect) {
		// Fetches the detail in advance, since skipVideoLookup tells the screen not to look the
		// video up itself.
		RequestProcessor.getInstance().fetchVideoDetail(videoId, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareScreen.class)
				.putExtra("current_video_detail_id", videoId).putExtra("skipVideoLookup", true).putExtra("redirect", redirect);
		return Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
	}

	private static void share(ShareScreen screen, String comment) {
		((EditText) screen.findViewById(R.id.etComment)).setText(comment);
		screen.findViewById(R.id.btnComment).performClick();
	}

	private static Intent waitForStart(ShareScreen screen) throws Exception {
		final ShadowActivity shadow = shadowOf(screen);
		// peekNextStartedActivity leaves the intent in place, so the wait can keep polling;
		// getNextStartedActivity then consumes it.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void theIdentifiedVideoShowsAndTakesAComment() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareScreen.class)
				.putExtra("camera", true).putExtra("current_video_detail_id", "102");
		final ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
		final TextView title = (TextView) screen.findViewById(R.id.tvTitle);
		// The title stays empty until the lookup of video 102 answers.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Harbor Lights: The Keeper", title.getText().toString());

		share(screen, "Best episode so far");
		// After the comment the screen opens VideoDetailScreenImpl, and the comment fetched back
		// for 102 carries the signed-in user's name.
		assertEquals(VideoDetailScreenImpl.class.getName(), waitForStart(screen).getComponent().getClassName());
		RequestProcessor.getInstance().processComments(bundle("method", "get", "video_id", "102"));
		assertEquals("Best episode so far", dataManager.getComments().get(0).getText());
		assertEquals("Local Viewer", dataManager.getComments().get(0).getName());
	}

	@Test
	public void aFacebookShareReachesTheServerAfterSignIn() throws Exception {
		ShareScreen screen = fromDetailScreen("105", "facebook");
		// Even an empty comment shares to Facebook, and the share appears as the first activity in
		// the profile, pointing at video 105.
		share(screen, "");
		waitForStart(screen);
		RequestProcessor.getInstance().loadProfileData(new Bundle());
		assertEquals("105", dataManager.getUserProfile().getActivities().get(0).getWhatId());
	}

	@Test
	public void aTweetGoesToTheSystemShareWithin140Characters() throws Exception {
		ShareScreen screen = fromDetailScreen("101", "twitter");
		// new char[141] holds 141 '\0' characters, and replace turns them into 'a', one over the
		// limit, so a toast shows and no activity starts.
		share(screen, new String(new char[141]).replace('\0', 'a'));
		assertEquals(screen.getString(R.string.exceeds_140_char), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).peekNextStartedActivity());

		share(screen, "Watching Harbor Lights");
		// The chooser is started first and the detail screen after it; the chooser carries the
		// ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = waitForStart(screen);
		assertEquals(VideoDetailScreenImpl.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("Watching Harbor Lights", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void skipOpensTheVideosDetailScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareScreen.class)
				.putExtra("camera", true).putExtra("current_video_detail_id", "103").putExtra("skipVideoLookup", true);
		// Fetched in advance, because the intent sets skipVideoLookup.
		RequestProcessor.getInstance().fetchVideoDetail("103", false);
		ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
		screen.findViewById(R.id.btnSkip).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoDetailScreenImpl.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("current_video_detail_id"));
		// Skip passes skipVideoLookup on to the detail screen and finishes the share screen.
		assertTrue(detail.getBooleanExtra("skipVideoLookup", false));
		assertTrue(screen.isFinishing());
	}

	private static Bundle bundle(String... keysAndValues) {
		Bundle bundle = new Bundle();
		// Reads the arguments as key and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		return bundle;
	}
}
