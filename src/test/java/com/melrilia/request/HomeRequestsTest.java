package com.melrilia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.request.generator.UpdateRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeScreen's update check and trending slides, and TrendingScreen's pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeRequestsTest extends WithStandInServer {

	private final DataManager dataManager = DataManager.getInstance();

	@Test
	public void theUpdateCheckAnswersTheLatestVersion() throws Exception {
		String answer = RequestProcessor.getInstance().makeHttpRequest(new UpdateRequest().generateRequest());
		JSONObject latest = new JSONObject(answer).getJSONObject("latest_version");
		assertEquals("1", latest.getString("build_num"));
		assertTrue(latest.getBoolean("optional"));
	}

	@Test
	public void homeGetsTheTrendingShowsAndTrendingPagesAddUp() {
		assertEquals(1, (byte) RequestProcessor.getInstance().fetchTrendingList("home"));
		assertEquals(2, dataManager.getTrendingHome().size());
		assertEquals("Kitchen Wars", dataManager.getTrendingHome().get(0).getName());
		assertEquals("TV Show", dataManager.getTrendingHome().get(0).getType());

		assertEquals(1, (byte) RequestProcessor.getInstance().fetchTrendingList("1"));
		assertEquals(1, (byte) RequestProcessor.getInstance().fetchTrendingList("2"));
		assertEquals(4, dataManager.getTrending().size());
		assertEquals(42, dataManager.getTrending().get(1).getId());
		assertEquals("User", dataManager.getTrending().get(2).getType());
	}
}
