/*
 * Starts ErrorScreen with only an error_type extra, then checks its header and detail texts and
 * the retry button. The text helper is public and static because the other screen tests in this
 * package import it.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error page: texts by error type (the caller's own in VideoIdStatusAsyncTaskTest), and retry taking the user home. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {

	@Test
	public void aVideoNotIdentifiedShowsTheNoMatchTextsAndRetryGoesHome() {
		ErrorScreen screen = start(11);
		assertEquals(screen.getString(R.string.error_screen_no_match_header1), text(screen, R.id.error_header1));
		// The expected texts come from the screen's own string resources, so a change of wording
		// does not break the test.
		assertEquals(screen.getString(R.string.error_screen_no_match_detail), text(screen, R.id.error_detail));

		screen.findViewById(R.id.retry_button).performClick();
		assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Retry starts HomeScreen and also finishes the error page.
		assertTrue(screen.isFinishing());
	}

	private static ErrorScreen start(int errorType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorScreen.class);
		intent.putExtra("error_type", errorType);
		return Robolectric.buildActivity(ErrorScreen.class, intent).setup().get();
	}

	/**
	 * Assumes the id names a TextView. Any other view type throws ClassCastException, and an id
	 * missing from the layout throws NullPointerException.
	 */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
