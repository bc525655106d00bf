/*
 * Checks that HorizontalListView places adapter items left to right, follows a change of its
 * adapter, and reports a tap to the click listener with the position under the finger, also after
 * a drag has scrolled it. Each child is made 100 px wide and the list 250 px wide, so child i
 * starts at 100 × i. touch() synthesises the down, optional move and up events.
 */
package com.melrilia.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	/**
	 * An array so the anonymous listener can write to it; -1 means no tap has arrived.
	 */
	private final int[] tapped = {-1};

	@Test
	public void itemsStandInARowAndATapReachesTheListenerWithItsPosition() {
		HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication(), null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b", "c")));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped[0] = position;
			}
		});
		// A change of the adapter shows at once.
		adapter.add("d");
		// The children already exist before measure and layout, so the view for "d" must have been
		// made by the add itself to be widened here.
		for (int i = 0; i < list.getChildCount(); i++) {
			((TextView) list.getChildAt(i)).setWidth(100);
		}
		list.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
		list.layout(0, 0, 250, list.getMeasuredHeight());

		assertEquals(4, list.getChildCount());
		assertEquals("d", ((TextView) list.getChildAt(3)).getText().toString());
		// The fourth child starts at 3 × 100 = 300, past the 250 px width, yet it is still a child
		// of the list.
		assertEquals(300, list.getChildAt(3).getLeft());

		// x = 150 falls in 100..200, the second child, so position 1.
		touch(list, 150, 150, 50);
		assertEquals(1, tapped[0]);

		// Dragged 100 px to the left, the same spot shows the next item.
		touch(list, 200, 100, 1000);
		// After the 100 px drag, x = 150 on screen is 250 in the row, which falls in 200..300, the
		// third child, so position 2.
		touch(list, 150, 150, 50);
		assertEquals(2, tapped[0]);
	}

	private static void touch(View view, float fromX, float toX, long duration) {
		long down = SystemClock.uptimeMillis();
		// Every event shares the down time and y = 10 and has no meta state; only the x and the
		// event time differ.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		// A tap sends no move, so it stays a tap and does not become a drag.
		if (toX != fromX) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration, MotionEvent.ACTION_UP, toX, 10, 0));
	}
}
