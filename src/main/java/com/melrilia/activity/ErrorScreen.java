/*
 * Tells the user that something went wrong. The int extra error_type chooses the texts: 11 (a
 * video that could not be identified) shows the no-match texts, 13 (a failed request or no
 * network) and any other value the default ones. The String extras error_header1, error_header2
 * and error_detail, when given and not empty, replace the chosen texts. Retry takes the user back
 * home.
 */
package com.melrilia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;

@TTAnnotation.AnalyticPage(pageName = "ErrorScreen")
public class ErrorScreen extends BaseScreen {

	/** error_type of a video that could not be identified */
	private static final int ERROR_NO_MATCH = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_screen);

		boolean noMatch = getIntent().getIntExtra("error_type", 13) == ERROR_NO_MATCH;
		showText(R.id.error_header1, "error_header1",
				noMatch ? R.string.error_screen_no_match_header1 : R.string.error_screen_default_header1);
		showText(R.id.error_header2, "error_header2",
				noMatch ? R.string.error_screen_no_match_header2 : R.string.error_screen_default_header2);
		showText(R.id.error_detail, "error_detail",
				noMatch ? R.string.error_screen_no_match_detail : R.string.error_screen_default_detail);
	}

	/**
	 * Shows the caller's text under the extra's name, or the given string when there is none or it
	 * is empty.
	 */
	private void showText(int viewId, String extra, int defaultText) {
		String text = getIntent().getStringExtra(extra);
		((TextView) findViewById(viewId)).setText(!TextUtils.isEmpty(text) ? text : getString(defaultText));
	}

	/**
	 * Retry: back to the home screen, which runs its checks again.
	 */
	public void onClickRetry(View v) {
		moveToHomeScreen(this);
		finish();
	}
}
