/*
 * An image that shows nothing and fills the screen's height, so its height follows the window's:
 * when the window gets shorter (the soft keyboard opened) it sends message 0 to the handler given
 * by addOnLayoutChangedHander, and when it gets taller again (the keyboard closed) message 1.
 */
package com.melrilia.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class InvisibleImage extends ImageView {

	private Handler onLayoutChangedHandler;

	public InvisibleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnLayoutChangedHander(Handler handler) {
		onLayoutChangedHandler = handler;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (old height 0) changes nothing.
		if (onLayoutChangedHandler != null && oldh != 0 && h != oldh) {
			onLayoutChangedHandler.sendEmptyMessage(h < oldh ? 0 : 1);
		}
	}
}
