package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melrilia.WithStandInServer;
import com.melrilia.android.widget.ImageMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad of an identified commercial: its title, source, pictures, and the picture's linked area. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdScreenTest extends WithStandInServer {

	private ImageMapView map;

	/** A touch at a point of the ad picture (its own pixels), moved by a number of screen pixels before it ends; whether the map took its press. */
	private boolean touch(float x, float y, float move) {
		float[] point = {x, y};
		map.getImageMatrix().mapPoints(point);
		boolean taken = map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, point[0] + move, point[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, point[0] + move, point[1], 0));
		return taken;
	}

	@Test
	public void theAdShowsAndOnlyATapOnItsAreaOpensTheLink() throws Exception {
		// As FBLoginPage opens it after a commercial match.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdScreen.class).putExtra("current_video_detail_id", "ad1");
		VideoAdScreen screen = Robolectric.buildActivity(VideoAdScreen.class, intent).setup().get();
		map = (ImageMapView) screen.findViewById(R.id.ad_map);
		ImageView thumbnail = (ImageView) screen.findViewById(R.id.iv_thumbnail);
		waitFor(() -> map.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() == 64);
		assertEquals("Fizz Cola: Summer", text(screen, R.id.tv_title));
		assertEquals("Fizz Cola", text(screen, R.id.iv_src));
		Bitmap picture = ((BitmapDrawable) map.getDrawable()).getBitmap();
		assertEquals(48, picture.getHeight());

		touch(5, 5, 0);
		touch(30, 30, 25);
		assertNull(shadowOf(screen).getNextStartedActivity());
		touch(30, 30, 5);
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://fizz.example/summer", link.getDataString());
		// After that tap, a press outside the area is still left to the views around the map.
		assertFalse(touch(5, 5, 0));
	}
}
