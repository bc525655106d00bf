/*
 * Checks the navigation bar starting from HomeScreen. Each tab must start the expected screen with
 * the expected intent flags and light only that tab, both on the screen where it was tapped and on
 * the screen it opens. The id button on the search screen must leave no tab lit and must in time
 * start CameraLandscape, and the title image must start HomeScreen with FLAG_ACTIVITY_CLEAR_TOP
 * alone. Intents are read from Robolectric's shadow, where getNextStartedActivity removes each
 * intent as it is read. waitFor comes from WithStandInServer.
 */
package com.melrilia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrilia.WithStandInServer;
import com.melrilia.activity.CameraLandscape;
import com.melrilia.activity.HomeScreen;
import com.melrilia.activity.MyProfileScreen;
import com.melrilia.activity.R;
import com.melrilia.activity.RecommendationsScreen;
import com.melrilia.activity.SearchScreen;
import com.melrilia.activity.TrendingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nav bar: each tab opens its screen, which lights that tab; the title image goes home. */
@RunWith(RobolectricTestRunner.class)
public class NavBarTest extends WithStandInServer {

	/**
	 * The tabs that assertLit checks; a tab argument that matches none of these means every tab
	 * must be unselected.
	 */
	private static final int[] TABS = { R.id.rl_nb_trends, R.id.rl_nb_surf, R.id.rl_nb_feeds, R.id.rl_nb_search };

	@Test
	public void eachTabOpensItsScreenLitOnItsTabAndTheTitleImageGoesHome() throws Exception {
		Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		Activity trends = open(home, R.id.rl_nb_trends, TrendingScreen.class, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		open(trends, R.id.rl_nb_surf, RecommendationsScreen.class, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Among the four tabs, feeds is the only one expected to send no flags, without
		// FLAG_ACTIVITY_REORDER_TO_FRONT.
		open(trends, R.id.rl_nb_feeds, MyProfileScreen.class, 0);
		Activity search = open(trends, R.id.rl_nb_search, SearchScreen.class, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		search.findViewById(R.id.ib_nb_id).performClick();
		// 0 is passed so that every tab must be unselected after the id button is tapped.
		assertLit(search, 0);
		// After the availability check; screens opened earlier may have started others meanwhile.
		waitFor(() -> {
			// Each call takes the next intent the search screen started, so the loop skips other
			// screens until one names CameraLandscape.
			Intent next = shadowOf(search).getNextStartedActivity();
			return next != null && CameraLandscape.class.getName().equals(next.getComponent().getClassName());
		});

		trends.findViewById(R.id.iv_title).performClick();
		Intent back = shadowOf(trends).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), back.getComponent().getClassName());
		// Comparing the whole flags value checks that CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	/** Taps a tab, checks the intent and opens the screen it names, whose bar lights the same tab. */
	private static Activity open(Activity from, int tab, Class<? extends Activity> screen, int flags) {
		from.findViewById(tab).performClick();
		// The tapped screen must light the tab itself; three of the calls tap on trends, so its
		// bar must move the light each time.
		assertLit(from, tab);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(flags, intent.getFlags());
		// The screen is built from the captured intent and run through setup, so its bar is
		// checked as that intent leaves it.
		Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
		assertLit(opened, tab);
		return opened;
	}

	private static void assertLit(Activity screen, int tab) {
		// Each tab's selected state must equal whether it is the given tab, so at most one tab is
		// lit.
		for (int each : TABS)
			assertEquals(each == tab, screen.findViewById(each).isSelected());
	}
}
