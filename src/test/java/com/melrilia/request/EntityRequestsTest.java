package com.melrilia.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrilia.WithStandInServer;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages of shows and people: ShowAppearenceScreen's request and Appearance's EntityInfoRequest. */
@RunWith(RobolectricTestRunner.class)
public class EntityRequestsTest extends WithStandInServer {

	@Test
	public void aShowPageHasItsEpisodesAndOtherVideosAndAnUnknownIdFails() {
		assertEquals(1, RequestProcessor.getInstance().getEntityInformation("42"));
		ClipListElement show = DataManager.getInstance().getElementForEntityInfo();
		assertEquals("Harbor Lights", show.getTitle());
		assertEquals(2, show.getVideoGroups().get(0).getVidoes().size());
		assertEquals("103", show.getVideoGroups().get(1).getVidoes().get(0).getVideoId());
		assertEquals(1, show.getShow().getWatchedCount());

		assertEquals(0, RequestProcessor.getInstance().getEntityInformation("99"));
	}

	@Test
	public void aPersonReachesTheListener() throws Exception {
		final Entity[] found = new Entity[1];
		new EntityInfoRequest("51").execute(new EntityInfoRequest.RequestListener() {
			public void onComplete(Entity entity) {
				found[0] = entity;
			}

			public void onError() {
			}
		});
		waitFor(() -> found[0] != null);
		assertEquals("Ada Marsh", found[0].getTitle());
		assertTrue(found[0].isPerson());
		assertEquals(2, found[0].getVideoGroups().get(0).getVideos().size());
		assertEquals("42", found[0].getRelatedEntities().get(0).getCardId());
	}
}
