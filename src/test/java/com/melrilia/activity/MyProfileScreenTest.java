/*
 * Opens MyProfileScreen in three ways and checks the server's data and the buttons each way shows.
 * The first is through NavBar's tab with no extras. The second is from a list, with type User and
 * a user_id. The third is with no token at all. One's own profile hides Follow and offers
 * who-to-follow; another user's profile does the reverse. Following another user is written to the
 * server, so a second screen sees the new count. Without a token, the screen first starts
 * FBLoginPage and fills in once it resumes signed in.
 */
package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.view.NavBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The profile screen: one's own from the nav bar, another user's from a list, with what each offers. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileScreenTest extends WithStandInServer {

	@Test
	public void withoutAUserItShowsTheSignedInUsersOwnProfile() throws Exception {
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
		// As the nav bar's Profile tab starts it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity hosts the NavBar, so the intent started is exactly the one the tab
		// builds.
		new NavBar(host).findViewById(R.id.rl_nb_feeds).performClick();
		MyProfileScreen screen = Robolectric.buildActivity(MyProfileScreen.class, shadowOf(host).getNextStartedActivity()).setup().get();
		waitFor(() -> text(screen, R.id.tv_user_name).length() > 0);
		assertEquals("Local Viewer", text(screen, R.id.tv_user_name));
		assertEquals("2 Watched", text(screen, R.id.tv_tb_watched));
		assertEquals("1 Liked", text(screen, R.id.tv_tb_liked));
		// The feed is a LinearLayout of inflated rows, so its first child is read directly rather
		// than through an adapter.
		View first = ((LinearLayout) screen.findViewById(R.id.l_feed)).getChildAt(0);
		assertEquals("Local Viewer liked", ((TextView) first.findViewById(R.id.tv_action)).getText().toString());
		// Follow is hidden on one's own profile.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_follow).getVisibility());

		screen.findViewById(R.id.btn_who_to_follow).performClick();
		assertEquals(RecomendedFriendsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherUsersProfileOffersToFollowThem() throws Exception {
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
		MyProfileScreen screen = start("4");
		waitFor(() -> text(screen, R.id.tv_user_name).length() > 0);
		assertEquals("Fay Hollis", text(screen, R.id.tv_user_name));
		assertEquals("0 Followers", text(screen, R.id.tv_tb_followers));
		// Who-to-follow is hidden on another user's profile.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_who_to_follow).getVisibility());

		Button follow = (Button) screen.findViewById(R.id.btn_follow);
		assertEquals("Follow", follow.getText().toString());
		follow.performClick();
		waitFor(() -> "Unfollow".equals(follow.getText().toString()));
		// A fresh screen fetches again from the server, so its follower count reflects the follow
		// written there. The first screen's count is not checked again.
		MyProfileScreen again = start("4");
		waitFor(() -> text(again, R.id.tv_tb_followers).length() > 0);
		// The count went from 0 to 1 after the single follow.
		assertEquals("1 Followers", text(again, R.id.tv_tb_followers));
	}

	@Test
	public void ownProfileWithoutSigningInAsksToSignInThenShowsIt() throws Exception {
		ActivityController<MyProfileScreen> controller = Robolectric.buildActivity(MyProfileScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), MyProfileScreen.class)).setup();
		MyProfileScreen screen = controller.get();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(FBLoginPage.class.getName(), signIn.getComponent().getClassName());
		// Pauses and stops the profile, as the sign-in page covering it would. After the sign-in
		// click, restart and resume let the profile load with the new token.
		controller.pause().stop();
		Robolectric.buildActivity(FBLoginPage.class, signIn).setup().get().findViewById(R.id.btn_facebook).performClick();
		controller.restart().resume();
		waitFor(() -> text(screen, R.id.tv_user_name).length() > 0);
		assertEquals("Local Viewer", text(screen, R.id.tv_user_name));
		// The profile stays open after sign-in; it does not finish.
		assertFalse(screen.isFinishing());
	}

	/** As a list of users starts it (type and user_id). */
	private static MyProfileScreen start(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileScreen.class);
		intent.putExtra("type", "User");
		intent.putExtra("user_id", userId);
		return Robolectric.buildActivity(MyProfileScreen.class, intent).setup().get();
	}
}
