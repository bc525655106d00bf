package com.melrilia.id;

import static org.junit.Assert.assertEquals;

import com.melrilia.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video header configuration of this device model, stored on and read back from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoIDServiceTest extends WithStandInServer {

	private final StringBuilder heard = new StringBuilder();

	private final VideoHeaderConfigGetTask.GetListener getListener = new VideoHeaderConfigGetTask.GetListener() {
		public void onError() {
			heard.append("error");
		}

		public void onFound(String key, String headerConfig) {
			heard.append("found " + headerConfig);
		}

		public void onNotFound(String key) {
			heard.append("not found");
		}
	};

	private void hear(String expected) throws Exception {
		waitFor(() -> heard.length() > 0);
		assertEquals(expected, heard.toString());
		heard.setLength(0);
	}

	@Test
	public void aStoredHeaderIsFoundAfterwards() throws Exception {
		VideoIDService.getVideoConfigHeader("camera", getListener);
		hear("not found");

		VideoIDService.setVideoConfigHeader("camera", "sps=Z0IAHpWoKA9k", new VideoHeaderConfigPostTask.PostListener() {
			public void onError() {
				heard.append("error");
			}

			public void onSuccess(String key, String headerConfig) {
				heard.append("stored " + headerConfig);
			}
		});
		hear("stored sps=Z0IAHpWoKA9k");

		VideoIDService.getVideoConfigHeader("camera", getListener);
		hear("found sps=Z0IAHpWoKA9k");
	}
}
