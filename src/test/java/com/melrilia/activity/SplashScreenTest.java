/*
 * Launches the app's launcher activity under Robolectric and checks three things: starting it
 * creates the RequestProcessor and DbManager singletons, it starts HomeScreen with
 * FLAG_ACTIVITY_CLEAR_TOP alone, and it finishes itself.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrilia.db.DbManager;
import com.melrilia.request.RequestProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: it makes the singletons and leaves the home screen at the root, with no splash behind. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void theSplashMakesTheSingletonsAndGivesWayToHome() {
		// The DbManager singleton must be absent before the launch, so the non-null check after it
		// shows that the splash itself created it.
		assertNull(DbManager.getInstance());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The package's launch intent must name SplashScreen, so this test fails if another
		// activity becomes the launcher.
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

		assertNotNull(RequestProcessor.getInstance());
		assertNotNull(DbManager.getInstance());
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		// This compares the whole flag word, not one bit, so any extra flag added to the home
		// intent also fails here.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(splash.isFinishing());
	}
}
