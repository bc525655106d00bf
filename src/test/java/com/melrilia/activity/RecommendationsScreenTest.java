/*
 * Drives RecommendationsScreen in Robolectric against the server that WithStandInServer provides,
 * and checks the sign-in redirect, paging up to the total, the taps on a row, and recovery from a
 * rejected token. The first test runs the sign-in page while the same controller sits paused and
 * stopped, then restarts and resumes it, so the screen continues signed in. The second test seeds
 * a saved session and a DataManager token that the server rejects. Both read counts from the
 * shared DataManager singleton, and each read waits until the screen's progress dialog has closed.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.melrilia.WithStandInServer;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The MySurfs tab: sign in first, then the videos recommended and why, loaded up to their total. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsScreenTest extends WithStandInServer {

	@Test
	public void afterSigningInTheRecommendationsLoadToTheirTotalAndOpenTheVideo() throws Exception {
		// setup() runs create, start and resume; with nobody signed in the screen starts
		// FBLoginPage, and that is the first started activity checked below.
		ActivityController<RecommendationsScreen> controller = Robolectric.buildActivity(RecommendationsScreen.class, tab()).setup();
		RecommendationsScreen screen = controller.get();
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(FBLoginPage.class.getName(), signIn.getComponent().getClassName());
		// The screen is paused and stopped as it would be behind the sign-in page, so
		// restart().resume() later replays a return from sign-in.
		controller.pause().stop();
		// The sign-in page is built from the screen's own intent, and clicking btn_facebook signs
		// in before the original screen resumes and loads.
		Robolectric.buildActivity(FBLoginPage.class, signIn).setup().get().findViewById(R.id.btn_facebook).performClick();
		controller.restart().resume();

		ListView list = (ListView) screen.findViewById(R.id.lv_recommendations);
		waitFor(() -> !screen.getProgressDialog().isShowing());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Harbor Lights: The Keeper", text(first, R.id.tv_title));
		assertEquals("Dana Fields likes this", text(first, R.id.tv_action_name));
		// Position 2 lies past the two first-page rows, so the view there is the load-more footer,
		// and its first child is the clickable text.
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> !screen.getProgressDialog().isShowing());
		// Two first-page rows plus one more reach the total of 3, which is why the footer's text
		// goes GONE.
		assertEquals(3, DataManager.getInstance().getRecommendations().size());
		assertEquals(View.GONE, more.getVisibility());

		// Each getNextStartedActivity call consumes one intent, so the upper row and the thumbnail
		// are each checked on their own intent for video 102.
		first.findViewById(R.id.l_upper_row).performClick();
		assertEquals("102", shadowOf(screen).getNextStartedActivity().getStringExtra("current_video_detail_id"));
		first.findViewById(R.id.iv_thumb).performClick();
		assertEquals("102", shadowOf(screen).getNextStartedActivity().getStringExtra("current_video_detail_id"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_info).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoDetailScreenImpl.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("current_video_detail_id"));

		// Back, then the tab again: the new screen starts over from the first page.
		controller.pause().stop().destroy();
		// A fresh screen after destroy loads only the first page, so the DataManager list drops
		// back from 3 rows to 2.
		RecommendationsScreen again = Robolectric.buildActivity(RecommendationsScreen.class, tab()).setup().get();
		waitFor(() -> !again.getProgressDialog().isShowing());
		assertEquals(2, DataManager.getInstance().getRecommendations().size());
	}

	@Test
	public void aTokenTheServerRejectsAsksToSignInAgain() throws Exception {
		// The session and DataManager both hold a token the server rejects, so the screen starts
		// as though it were signed in.
		Facebook session = new Facebook(null);
		session.setAccessToken("expired-token");
		FacebookSessionStore.save(session, RuntimeEnvironment.getApplication());
		DataManager.getInstance().setFBAccessToken("expired-token");
		RecommendationsScreen screen = Robolectric.buildActivity(RecommendationsScreen.class, tab()).setup().get();
		// The screen starts the sign-in page only once the server has rejected the token and the
		// screen is finishing, so the wait comes first.
		waitFor(screen::isFinishing);
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(FBLoginPage.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(FBLoginPage.class, signIn).setup().get().findViewById(R.id.btn_facebook).performClick();

		// The tab again, with the new token.
		RecommendationsScreen again = Robolectric.buildActivity(RecommendationsScreen.class, tab()).setup().get();
		// The new screen uses the token from the fresh sign-in and loads the first page of two.
		waitFor(() -> !again.getProgressDialog().isShowing());
		assertEquals(2, DataManager.getInstance().getRecommendations().size());
	}

	/** As the nav bar's MySurfs tab starts it. */
	private static Intent tab() {
		Intent intent = new Intent();
		intent.setClassName("com.melrilia.activity", RecommendationsScreen.class.getName());
		return intent;
	}

	private static String text(View row, int id) {
		// Casts without a check, so an id missing from the row throws NullPointerException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
