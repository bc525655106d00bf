package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Facebook friends screen: every friend on the service, followed or not, each to follow or unfollow. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsScreenTest extends WithStandInServer {

	@Test
	public void listsTheFacebookFriendsEachWithAFollowButton() throws Exception {
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
		FacebookFriendsScreen screen = Robolectric.buildActivity(FacebookFriendsScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), FacebookFriendsScreen.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The adapter is set only once the fetch has answered, so its presence is the signal that
		// rows can be read.
		waitFor(() -> list.getAdapter() != null);
		// Dana Fields, whom the user already follows, is among them (who-to-follow leaves her out).
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dana Fields", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		Button follow = (Button) row.findViewById(R.id.btnFollow);
		// She is already followed, so her button offers Unfollow rather than Follow.
		assertEquals("Unfollow", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "Follow".equals(follow.getText().toString()));
		assertFalse(server.catalogue.has(server.catalogue.user("1"), "following", "2"));
	}
}
