package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.request.parser.ParserController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Facebook sign-in page: it returns to its caller signed in, or goes on to a commercial's ad. */
@RunWith(RobolectricTestRunner.class)
public class FBLoginPageTest extends WithStandInServer {

	@Test
	public void signingInReturnsToTheCaller() {
		FBLoginPage page = start("Could not complete the request.");
		assertEquals("Could not complete the request.", text(page, R.id.msgTV));
		page.findViewById(R.id.btn_facebook).performClick();
		assertTrue(page.isFinishing());
		// No next activity was started: the return to the caller comes from finishing alone.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(SIGNED_IN, DataManager.getInstance().getFBAccessToken());
	}

	@Test
	public void afterACommercialMatchTheSignedInUserSeesTheAd() throws Exception {
		// Seeds the shared search result with one commercial match, as a video search would leave
		// it. The intent carries only the message, so the ad the page opens can only come from
		// this parsed result.
		new ParserController("video_id_search").parseResonseFromString(
				"{\"results\":{\"matches\":[{\"VideoId\":\"ad1\",\"is_commercial_ad\":true}]}}");
		// The message is the commercial_msg resource itself. Both this message and the seeded
		// match differ from the first test.
		FBLoginPage page = start(RuntimeEnvironment.getApplication().getString(R.string.commercial_msg));
		page.findViewById(R.id.btn_facebook).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoAdScreen.class.getName(), next.getComponent().getClassName());
		VideoAdScreen ad = Robolectric.buildActivity(VideoAdScreen.class, next).setup().get();
		// The ad screen fills its title after a fetch, so the test waits for a non-empty title
		// before comparing it.
		waitFor(() -> text(ad, R.id.tv_title).length() > 0);
		assertEquals("Fizz Cola: Summer", text(ad, R.id.tv_title));
	}

	private static FBLoginPage start(String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBLoginPage.class);
		intent.putExtra("message", message);
		return Robolectric.buildActivity(FBLoginPage.class, intent).setup().get();
	}
}
