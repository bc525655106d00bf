package com.melrilia.request;

import static org.junit.Assert.assertEquals;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomeScreen's upload-and-search of a recorded clip, to the upload address of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ClipUploadTest extends WithStandInServer {

	@Test
	public void aClipOfAKnownEpisodeBringsItsDetail() throws Exception {
		recordClip("MLSIG-KITCHEN-S2E5");
		assertEquals(1, RequestProcessor.getInstance().uploadAndSearchVideo());
		assertEquals("v4", DataManager.getInstance().getObject("video_id_search_result"));
		assertEquals("Kitchen Wars: Pie Night", DataManager.getInstance().getElementForVideoDetail().getTitle());
	}

	@Test
	public void aClipOfNothingKnownIsNoMatch() throws Exception {
		recordClip("static");
		assertEquals(0, RequestProcessor.getInstance().uploadAndSearchVideo());
	}
}
