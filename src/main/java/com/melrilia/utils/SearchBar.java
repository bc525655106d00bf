/*
 * The search screen's bar, declared in its layout. initializeView fills it with the search_bar
 * layout: the search field, the filter button and the frame around them, which the screen then
 * looks up in the bar.
 */
package com.melrilia.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrilia.activity.R;

public class SearchBar extends LinearLayout {

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initializeView(Activity activity) {
		activity.getLayoutInflater().inflate(R.layout.search_bar, this, true);
	}
}
