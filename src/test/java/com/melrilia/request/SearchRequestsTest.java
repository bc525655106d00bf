package com.melrilia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melrilia.WithStandInServer;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchScreen's requests: search pages, its refinements, suggestions and featured terms. */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest extends WithStandInServer {

	private final DataManager dataManager = DataManager.getInstance();

	private byte search(String query, String page, String... filters) {
		Bundle bundle = new Bundle();
		bundle.putString("query_string", query);
		bundle.putString("page", page);
		for (int i = 0; i < filters.length; i += 2)
			bundle.putString(filters[i], filters[i + 1]);
		return RequestProcessor.getInstance().searchVideo(bundle);
	}

	@Test
	public void searchPagesThroughTheMatchingTitlesAndOffersTheShow() {
		assertEquals(1, search("harbor lights", "1"));
		ArrayList<ClipListElement> clips = dataManager.getSearchClipsList();
		assertEquals(2, clips.size());
		assertEquals(3, dataManager.getMatchingResults());
		assertEquals("Harbor Lights: The Storm", clips.get(0).getTitle());
		assertEquals("Harbor Lights", clips.get(0).getShow().getShowName());
		assertEquals("42", dataManager.getObject("refine_id"));
		assertNull(dataManager.getObject("did_you_mean"));

		assertEquals(1, search("harbor lights", "2"));
		assertEquals(3, clips.size());
		assertEquals("v3", clips.get(2).getVideoId());
	}

	@Test
	public void aMisspeltQueryFindsWhatWasMeantAndTheRefinementFindsLatestEpisodes() {
		assertEquals(1, search("kitchn", "1"));
		assertEquals("kitchen", dataManager.getObject("did_you_mean"));
		assertEquals(2, dataManager.getSearchClipsList().size());

		dataManager.emptySearchList();
		assertEquals(1, search("harbor", "1", "refinement_shows", "42", "refinement_content_types", "4", "sort", "season"));
		assertEquals("v2", dataManager.getSearchClipsList().get(0).getVideoId());
		assertEquals("v1", dataManager.getSearchClipsList().get(1).getVideoId());
		assertNull(dataManager.getObject("refine_id"));
	}

	@Test
	public void suggestionsStartWithWhatWasTypedAndFeaturedTermsComeFromTheServer() {
		assertEquals(1, RequestProcessor.getInstance().fetchSuggestions("kit"));
		assertEquals(3, dataManager.getSuggestions().size());
		assertEquals("Kitchen Wars", dataManager.getSuggestions().get(0));

		assertEquals(1, RequestProcessor.getInstance().fetchFeatured());
		assertEquals(3, dataManager.getFeatured().size());
		assertEquals("harbor lights", dataManager.getFeatured().get(0).getTerm());
	}
}
