/*
 * Subclass of BaseListItemView that only forwards the AttributeSet constructor; its private
 * getView returns null.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

public class HistoryElementView extends BaseListItemView {

	
	public HistoryElementView(Activity context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getView() {
		return null;
		
	}

}
