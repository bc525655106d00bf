/*
 * Drives TrendingScreen against the server run by the base class, which serves the trending items
 * in pages. The first test checks the fields each row shows and which screen a tap on each kind of
 * row starts. It also checks that the load-more row hides once sixty items are in. The second test
 * stops the server so the first request fails, then expects the screen to finish and start
 * ErrorScreen with error type 13. The helpers build the screen as the nav bar does, click
 * load-more and wait for its progress dialog to close, and render rows fresh from the adapter.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Trends tab: what trends and why, each type of row opening its page, pages loaded up to sixty. */
@RunWith(RobolectricTestRunner.class)
public class TrendingScreenTest extends WithStandInServer {

	@Test
	public void rowsShowWhyAndOpenTheirPageAndLoadMoreStopsAtSixty() throws Exception {
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
		TrendingScreen screen = start();
		ListView list = (ListView) screen.findViewById(R.id.lv_trending_list);
		// The list becomes visible only once the first page has arrived; until then there are no
		// rows to check.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		View show = row(list, 0);
		assertEquals("Kitchen Wars", text(show, R.id.tvName));
		assertEquals("this week", text(show, R.id.tvWhen));
		assertEquals("4085", text(show, R.id.tvWhyCount));
		assertEquals("views", text(show, R.id.tvWhyStatus));
		assertEquals(View.GONE, show.findViewById(R.id.l_user_image).getVisibility());
		show.findViewById(R.id.iv_thumb).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Appearance.class.getName(), next.getComponent().getClassName());
		assertEquals("43", next.getStringExtra("entity_id"));

		// The adapter's last position holds the load-more row, a ViewGroup whose first child is
		// the clickable TextView. This one view object is kept, and its visibility is read later
		// to tell whether more pages remain.
		TextView more = (TextView) ((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
		// Twelve clicks load pages 2 to 13, so rows 2, 6 and 24 used below exist; each click waits
		// for the progress dialog to close before the next.
		for (int page = 2; page <= 13; page++)
			loadMore(screen, more);
		// A person's row opens her page, a video's its detail screen.
		Intent person = open(screen, row(list, 2), "Cleo Nash");
		assertEquals(Appearance.class.getName(), person.getComponent().getClassName());
		assertEquals("Person", person.getStringExtra("type"));
		assertEquals("53", person.getStringExtra("entity_id"));
		Intent video = open(screen, row(list, 6), "Kitchen Wars: Pie Night");
		assertEquals(VideoDetailScreenImpl.class.getName(), video.getComponent().getClassName());
		assertEquals("104", video.getStringExtra("current_video_detail_id"));

		View user = row(list, 24);
		assertEquals("Dana Fields", text(user, R.id.tvName));
		assertEquals("watched", text(user, R.id.tvWhyStatus));
		assertEquals(View.VISIBLE, user.findViewById(R.id.l_user_image).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.l_thumbnail).getVisibility());
		// Her profile, with the follow button set as the signed-in user's follows say.
		user.findViewById(R.id.l_upper_row).performClick();
		MyProfileScreen profile = Robolectric.buildActivity(MyProfileScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitFor(() -> ErrorScreenTest.text(profile, R.id.tv_user_name).length() > 0);
		assertEquals("Dana Fields", ErrorScreenTest.text(profile, R.id.tv_user_name));
		assertEquals("Unfollow", ErrorScreenTest.text(profile, R.id.btn_follow));

		// Keeps clicking while load-more is visible, capped at page 40, so a row that never hides
		// ends the loop and the next assertion fails instead of looping forever.
		for (int page = 14; more.getVisibility() == View.VISIBLE && page <= 40; page++)
			loadMore(screen, more);
		assertEquals(View.GONE, more.getVisibility());
		// 61 is the sixty items plus the load-more row, which stays in the adapter as its last
		// position even once hidden.
		assertEquals(61, list.getAdapter().getCount());
		assertEquals("2 weeks ago", text(row(list, 59), R.id.tvWhen));
		// An item that came without a why shows it empty.
		DataManager.getInstance().getTrending().get(0).setWhy(null);
		assertEquals("", text(row(list, 0), R.id.tvWhyCount));
	}

	@Test
	public void aFailedRequestOpensTheErrorPage() throws Exception {
		// Stopping the server before start() makes the screen's first request fail.
		server.stop();
		try {
			TrendingScreen screen = start();
			waitFor(screen::isFinishing);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(ErrorScreen.class.getName(), next.getComponent().getClassName());
			assertEquals(13, next.getIntExtra("error_type", 0));
		} finally {
			// Restarted in finally, so the server field holds a running server for what follows
			// even when an assertion fails.
			server = StandInServer.start();
		}
	}

	/** As the nav bar's Trends tab starts it. */
	private static TrendingScreen start() {
		Intent intent = new Intent();
		intent.setClassName("com.melrilia.activity", TrendingScreen.class.getName());
		return Robolectric.buildActivity(TrendingScreen.class, intent).setup().get();
	}

	private static void loadMore(TrendingScreen screen, TextView more) throws InterruptedException {
		more.performClick();
		waitFor(() -> !screen.getProgressDialog().isShowing());
	}

	/** Taps the row's picture and returns the screen it starts. */
	private static Intent open(TrendingScreen screen, View row, String name) {
		assertEquals(name, text(row, R.id.tvName));
		row.findViewById(R.id.iv_thumb).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView makes the adapter build a new view on each call, so the row
		// reflects the model as it stands at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
