package com.beldelia.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.beldelia.android.analytics.db.AnalyticDBAdapter;
import com.melrilia.WithStandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TTLoggerTest extends WithStandInServer {

	@Test
	public void loggedEventsAreStoredOnceTheApplicationStartedTheLogger() throws Exception {
		TTLogger.setUID("fb", "42");
		TTLogger.logEvent("pagevisible", "pagename", "HomeScreen");
		TTLogger.logEvent("click", "button", "Search");

		AnalyticDBAdapter db = new AnalyticDBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(2, db.getEventCount());
		Cursor events = db.getAllEvents();
		events.moveToFirst();
		JSONObject first = new JSONObject(events.getString(0));
		events.close();
		db.close();
		assertEquals("pagevisible", first.getString("event"));
		assertEquals("HomeScreen", first.getJSONObject("params").getString("pagename"));
		assertEquals("42", first.getString("uid"));
		assertTrue(first.getLong("time") > 0);
	}

	@Test
	public void aFlushUploadsTheEventsAndForgetsThemOnceTheServerHasThem() throws Exception {
		TTLogger.logEvent("click", "btn_clicked", "search");
		TTLogger.logEvent("pagevisible", "pagename", "SearchScreen");
		AnalyticDBAdapter db = new AnalyticDBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(2, db.getEventCount());

		TTLogger.logFlush();
		waitFor(() -> db.getEventCount() == 0);
		db.close();
	}
}
