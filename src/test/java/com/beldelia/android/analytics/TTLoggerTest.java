package com.beldelia.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.beldelia.android.analytics.db.AnalyticDBAdapter;
import com.melrilia.WithStandInServer;
import com.melrilia.activity.R;
import com.melrilia.activity.SearchScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TTLoggerTest extends WithStandInServer {

	@Test
	public void screensAndTheirClicksLogEventsThatReachTheServerInBatches() throws Exception {
		AnalyticDBAdapter db = new AnalyticDBAdapter(RuntimeEnvironment.getApplication()).open();
		// Four passes of five events each make twenty rows.
		for (int search = 1; search <= 4; search++) {
			ActivityController<SearchScreen> screen = Robolectric.buildActivity(SearchScreen.class).setup();
			EditText field = (EditText) screen.get().findViewById(R.id.ed_search_field);
			// Only the fourth query has an en dash, so the last assert shows that non-ASCII text
			// reaches the request body intact.
			field.setText(search == 4 ? "harbor lights \u2013 season 1" : "harbor lights");
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// Running the screen down to destroy is what logs the pageinvisible and pagekilled
			// events.
			screen.pause().stop().destroy();
			// The rows are compared only after the first pass, while the table holds that screen's
			// events alone.
			if (search == 1)
				assertEquals(Arrays.asList("pagestarted {pagename=SearchScreen}", "pagevisible {pagename=SearchScreen}",
						"click {btn_clicked=search, query=harbor lights}", "pageinvisible {pagename=SearchScreen}",
						"pagekilled {pagename=SearchScreen}"), events(db));
		}
		// The twentieth event sends the batch, and the rows go once the server has taken them.
		waitFor(() -> db.getEventCount() == 0);
		// The body is decoded as UTF-8 so that the en dash compares equal.
		assertTrue(new String(server.lastCalls.get("/api/v1/logger/addevents/json/").body, "UTF-8").contains("harbor lights \u2013 season 1"));
		db.close();
	}

	/**
	 * Each row's first column is a JSON object with "event" and "params". The params go through a
	 * TreeMap so they print sorted by key whatever order the JSON holds them in, e.g. "click
	 * {btn_clicked=search, query=harbor lights}".
	 */
	private static List<String> events(AnalyticDBAdapter db) throws Exception {
		List<String> events = new ArrayList<String>();
		Cursor cursor = db.getAllEvents();
		while (cursor.moveToNext()) {
			JSONObject event = new JSONObject(cursor.getString(0));
			Map<String, String> params = new TreeMap<String, String>();
			for (Iterator<String> names = event.getJSONObject("params").keys(); names.hasNext();) {
				String name = names.next();
				params.put(name, event.getJSONObject("params").getString(name));
			}
			events.add(event.getString("event") + " " + params);
		}
		cursor.close();
		return events;
	}
}
