package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.model.People;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Who to follow: people the user does not follow yet, each to follow, unfollow or look at. */
@RunWith(RobolectricTestRunner.class)
public class RecomendedFriendsScreenTest extends WithStandInServer {

	@Test
	public void followButtonsFollowAndUnfollowAndARowOpensTheProfile() throws Exception {
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
		// As a who-to-follow button starts it.
		ActivityController<RecomendedFriendsScreen> controller = Robolectric.buildActivity(RecomendedFriendsScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), RecomendedFriendsScreen.class)).setup();
		RecomendedFriendsScreen screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The list is made visible only once the fetch has answered, so visibility is the signal
		// that rows can be read.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Eli Grant", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		Button follow = (Button) row.findViewById(R.id.btnFollow);
		assertEquals("Follow", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "Unfollow".equals(follow.getText().toString()));
		// Reads the catalogue directly, so the follow is known to have reached the server.
		assertTrue(server.catalogue.has(server.catalogue.user("1"), "following", "3"));
		// Away and back, the row is bound again and still says so.
		controller.pause().stop().restart().resume();
		// A row built from null never saw the tap. Its Unfollow text shows that the follow state
		// is held by the item, not by the button that was tapped.
		assertEquals("Unfollow", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btnFollow)).getText().toString());
		// The original row's button still works after the rebind, and tapping it again unfollows.
		follow.performClick();
		waitFor(() -> "Follow".equals(follow.getText().toString()));
		assertFalse(server.catalogue.has(server.catalogue.user("1"), "following", "3"));

		row.findViewById(R.id.l_upper_row).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyProfileScreen.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the row's person as user_id.
		assertEquals("3", profile.getStringExtra("user_id"));
		screen.findViewById(R.id.btn_facebook).performClick();
		assertEquals(FacebookFriendsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A row recycled for a person with no tagline shows none.
		((People) list.getAdapter().getItem(1)).setTagline("");
		// Passing row 0's view as convertView forces reuse. Row 0's tagline would stay on it
		// unless the adapter also sets an empty one.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) recycled.findViewById(R.id.tvTagline)).getText().toString());
	}
}
