/*
 * The home screen's gallery of slides. A fling moves exactly one slide, in the fling's direction,
 * however fast it is, so the row of dots under the gallery always follows one slide at a time.
 */
package com.melrilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the previous slide, one to the left the next.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
