/*
 * Asks the user to sign in with Facebook. It shows the String extra message, or fb_login_msg when
 * there is none, over a sign-in button. The button drops the saved session, whose token the server
 * may have rejected, so that BaseScreen.authorizeFacebook asks for a new one and saves it;
 * once the session is valid (at once, or when the login's result comes back) the page closes and
 * the caller, which fetches again when it starts, is back. After a commercial match from video ID
 * (DataManager.isCommercialAd()) the signed-in user goes on to VideoAdScreen for the matched video
 * instead; the flag is then cleared, so a later sign-in only returns.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.facebook.FacebookSessionStore;

import java.util.ArrayList;

@TTAnnotation.AnalyticPage(pageName = "FBLoginPage")
public class FBLoginPage extends BaseScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_login_page);

		String message = getIntent().getStringExtra("message");
		((TextView) findViewById(R.id.msgTV)).setText(message != null ? message : getString(R.string.fb_login_msg));
	}

	/**
	 * Sign-in button
	 */
	public void onClickFacebookLogin(View v) {
		facebookSession.setAccessToken(null);
		FacebookSessionStore.save(facebookSession, this);
		authorizeFacebook();
		onSignedIn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BaseScreen hands the login's result to the session first.
		super.onActivityResult(requestCode, resultCode, data);
		onSignedIn();
	}

	/**
	 * Closes the page once the session is valid, going on to the ad after a commercial match.
	 */
	private void onSignedIn() {
		if (!facebookSession.isSessionValid())
			return;
		if (dataManager.isCommercialAd()) {
			dataManager.setIsCommercialAd(false);
			// A single match is stored alone, several as a list whose first match decided.
			String videoId = (String) dataManager.getObject("video_id_search_result");
			ArrayList<?> videoIds = (ArrayList<?>) dataManager.getObject("video_id_search_result_list");
			if (videoId == null && videoIds != null)
				videoId = (String) videoIds.get(0);
			Intent intent = new Intent(this, VideoAdScreen.class);
			intent.putExtra("current_video_detail_id", videoId);
			startActivity(intent);
		}
		finish();
	}
}
