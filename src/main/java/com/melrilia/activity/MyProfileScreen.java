/*
 * Shows a user's profile: the one whose id the String extra user_id names, or the signed-in
 * user's own when there is none (the nav bar's Profile tab). makeFetchProfileData loads it in the
 * background through RequestProcessor.loadProfileData, which stores it in DataManager; the screen
 * then shows the name, tagline, picture, watched, liked, followers and following counts and the
 * activity list. Another user's profile gets a follow button whose Bundle tag BaseScreen's
 * onClickFollowBtn reads; one's own gets the way to who-to-follow instead. A result of 3 (no
 * valid Facebook sign-in) opens FBLoginPage and keeps this screen, which fetches again when the
 * user comes back, and closes when still not signed in. Any other failure opens the ErrorScreen
 * and closes this screen.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.android.async.FetchThumbnailAsync;
import com.melrilia.model.UserActivity;
import com.melrilia.model.UserProfile;
import com.melrilia.request.ResultType;
import com.melrilia.view.NavBar;

@TTAnnotation.AnalyticPage(pageName = "ProfileScreen")
public class MyProfileScreen extends BaseScreen {

	/** Set once FBLoginPage was opened for this screen. */
	private boolean signInAsked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		makeFetchProfileData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		((NavBar) findViewById(R.id.nav_bar)).setSelectedTab(NavBar.FEEDS);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (signInAsked)
			makeFetchProfileData();
	}

	@Override
	protected void makeFetchProfileData() {
		new FetchProfileData().execute();
	}

	/**
	 * Fills the screen from the profile that DataManager holds.
	 */
	private void populateProfile() {
		UserProfile profile = dataManager.getUserProfile();
		((TextView) findViewById(R.id.tv_user_name)).setText(profile.getUserName());
		((TextView) findViewById(R.id.tv_tagline)).setText(profile.getTagline());
		if (profile.getUserImageUrl() != null)
			new FetchThumbnailAsync((ImageView) findViewById(R.id.iv_user_thumbnail), profile.getUserImageUrl()).execute();

		((TextView) findViewById(R.id.tv_tb_watched)).setText(profile.getWatched() + " Watched");
		((TextView) findViewById(R.id.tv_tb_liked)).setText(profile.getLiked() + " Liked");
		((TextView) findViewById(R.id.tv_tb_followers)).setText(profile.getFollowers() + " Followers");
		((TextView) findViewById(R.id.tv_tb_following)).setText(profile.getFollowing() + " Following");

		if (profile.isMyProfile()) {
			findViewById(R.id.btn_who_to_follow).setVisibility(View.VISIBLE);
		} else {
			// The tag holds the action the next tap performs, as FollowSomeone leaves it.
			Button btnFollow = (Button) findViewById(R.id.btn_follow);
			Bundle tag = new Bundle();
			tag.putString("user_id", profile.getUserId());
			tag.putString("method", profile.isFollowing() ? "unfollow" : "follow");
			btnFollow.setTag(tag);
			btnFollow.setText(profile.isFollowing() ? "Unfollow" : "Follow");
			btnFollow.setVisibility(View.VISIBLE);
		}

		LinearLayout feed = (LinearLayout) findViewById(R.id.l_feed);
		feed.removeAllViews();
		for (UserActivity activity : profile.getActivities()) {
			View row = getLayoutInflater().inflate(R.layout.user_activity_view, feed, false);
			// An entry that is neither liked, watched nor followed is a share.
			String action = activity.isLiked() ? " liked" : activity.isWatched() ? " watched" : activity.isFollowed() ? " followed" : " shared";
			((TextView) row.findViewById(R.id.tv_action)).setText(activity.getWho() + action);
			((TextView) row.findViewById(R.id.tv_what_title)).setText(activity.getWhatHeader());
			((TextView) row.findViewById(R.id.tv_what_tag)).setText(activity.getWhatTagline());
			((TextView) row.findViewById(R.id.tv_activity_time)).setText(activity.getWhen());
			feed.addView(row);
		}
	}

	/**
	 * Loads the profile of the user_id extra, or the signed-in user's own without it.
	 */
	class FetchProfileData extends AsyncTask<Void, Void, Byte> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myWaitDialog.run();
		}

		@Override
		protected Byte doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			String userId = getIntent().getStringExtra("user_id");
			if (userId != null)
				bundle.putString("user_id", userId);
			return requestProcessor.loadProfileData(bundle);
		}

		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			myWaitDialog.hide();

			if (result == ResultType.SUCCESS) {
				populateProfile();
			} else if (result == ResultType.INVALID_FB_ACCESS_TOKEN && !signInAsked) {
				// An invalid or missing Facebook token
				signInAsked = true;
				startActivity(new Intent(MyProfileScreen.this, FBLoginPage.class));
			} else if (result == ResultType.INVALID_FB_ACCESS_TOKEN) {
				finish();
			} else {
				Intent intent = new Intent(MyProfileScreen.this, ErrorScreen.class);
				intent.putExtra("error_type", 13);
				startActivity(intent);
				finish();
			}
		}
	}
}
