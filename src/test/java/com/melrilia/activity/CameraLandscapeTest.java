package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melrilia.WithStandInServer;
import com.melrilia.db.DbManager;
import com.melrilia.model.DataManager;
import com.melrilia.standin.ClipUploads;
import com.melrilia.view.CameraBoundsOverlayView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Filming without streaming: a tap records the clip for the record time, then it is identified. */
@RunWith(RobolectricTestRunner.class)
public class CameraLandscapeTest extends WithStandInServer {

	/** Taps the viewfinder, lets the recorder start the clip file, then writes what it would hold. */
	static void film(CameraLandscape screen, String content) throws Exception {
		long now = SystemClock.uptimeMillis();
		screen.findViewById(R.id.overlay).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		screen.findViewById(R.id.overlay).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 200, 0));
		recordClip(content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
	}

	@Test
	public void aFilmedClipOpensTheMatchedVideosDetailScreen() throws Exception {
		// A clip with two signatures opens the first match.
		final CameraLandscape first = Robolectric.buildActivity(CameraLandscape.class).setup().get();
		film(first, "MLSIG-KITCHEN-S2E5 MLSIG-HARBOR-BTS");
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals("103", shadowOf(first).getNextStartedActivity().getStringExtra("current_video_detail_id"));

		// The next clip's match, not the previous clip's.
		final CameraLandscape screen = Robolectric.buildActivity(CameraLandscape.class).setup().get();
		film(screen, "MLSIG-HARBOR-S1E2");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoDetailScreenImpl.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("current_video_detail_id"));
		assertTrue(detail.getBooleanExtra("skipVideoLookup", false));
		assertEquals("Harbor Lights: The Keeper", DataManager.getInstance().getElementForVideoDetail().getTitle());
		assertEquals(2, DbManager.getInstance().getSharedPreferences().getInt("no_of_videoid", 0));
	}

	/** The viewfinder's width over its height, as the overlay reports its frame. */
	private static float viewfinderRatio(CameraBoundsOverlayView overlay) {
		overlay.setCurrentBounds();
		int[] bounds = DataManager.getInstance().getVideoBounds();
		return (bounds[2] - bounds[0] - 4) / (float) (bounds[3] - bounds[1] - 4);
	}

	@Test
	public void draggingTheViewfinderKeepsIt4To3() {
		CameraLandscape screen = Robolectric.buildActivity(CameraLandscape.class).setup().get();
		CameraBoundsOverlayView overlay = (CameraBoundsOverlayView) screen.findViewById(R.id.overlay);
		overlay.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		// The centre is (240, 320): a drag 50 px toward it shrinks the frame, and back out enlarges it.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 20, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240, 70, 0));
		assertEquals(4 / 3f, viewfinderRatio(overlay), 0.01);
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 240, 20, 0));
		assertEquals(4 / 3f, viewfinderRatio(overlay), 0.01);
	}

	@Test
	public void aClipOfNothingKnownOrAFailedPollOpensTheErrorPage() throws Exception {
		final CameraLandscape screen = Robolectric.buildActivity(CameraLandscape.class).setup().get();
		film(screen, "static");
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent error = shadowOf(screen).getNextStartedActivity();
		assertEquals(ErrorScreen.class.getName(), error.getComponent().getClassName());
		assertEquals(11, error.getIntExtra("error_type", 0));

		// A poll that the server answers with an error is no match either.
		server.on("upload", call -> "{\"callback_url\": \"" + server.baseUrl() + "/poll\"}");
		try {
			final CameraLandscape polled = Robolectric.buildActivity(CameraLandscape.class).setup().get();
			film(polled, "MLSIG-HARBOR-S1E2");
			waitFor(() -> shadowOf(polled).peekNextStartedActivity() != null);
			assertEquals(ErrorScreen.class.getName(), shadowOf(polled).getNextStartedActivity().getComponent().getClassName());
		} finally {
			ClipUploads.register(server);
		}
	}
}
