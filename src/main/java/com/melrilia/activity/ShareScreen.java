/*
 * Lets the user comment on a video and share it. The video comes from dataManager when the caller
 * passes skipVideoLookup, else a FetchVideoDetailAsync fetches it first; with the entity_id extra
 * the show or person page in dataManager is shared instead. The Facebook and Twitter check boxes
 * choose where the comment also goes, and the redirect extra ("facebook" or "twitter") checks one
 * at start. The comment button posts the comment to the server and shares the video on Facebook,
 * signing in first, then hands a tweet of at most 140 characters to the system's share intent.
 * Skip, shown when the user arrives from a video ID (extra camera), and a finished share go on to
 * the video's detail screen.
 */
package com.melrilia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.android.async.FetchThumbnailAsync;
import com.melrilia.android.async.FetchVideoDetailAsync;
import com.melrilia.model.ClipListElement;
import com.melrilia.request.ResultType;

@TTAnnotation.AnalyticPage(pageName = "ShareScreen")
public class ShareScreen extends BaseScreen implements VideoDetailScreen {

	private static final int TWEET_LENGTH = 140;

	private String currentVideoId;
	/** Set when an entity page, not a video, is shared; its id then goes in place of the video's. */
	private String entityId;

	private EditText etComment;
	private CompoundButton btnFacebook;
	private CompoundButton btnTwitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_screen);

		currentVideoId = getIntent().getStringExtra("current_video_detail_id");
		entityId = getIntent().getStringExtra("entity_id");
		etComment = (EditText) findViewById(R.id.etComment);
		btnFacebook = (CompoundButton) findViewById(R.id.btnFacebook);
		btnTwitter = (CompoundButton) findViewById(R.id.btnTwitter);
		btnFacebook.setChecked("facebook".equals(getIntent().getStringExtra("redirect")));
		btnTwitter.setChecked("twitter".equals(getIntent().getStringExtra("redirect")));
		if (getIntent().getBooleanExtra("camera", false))
			findViewById(R.id.btnSkip).setVisibility(View.VISIBLE);

		makeFetchVideoDetailRequest();
	}

	@Override
	protected void makeFetchVideoDetailRequest() {
		if (getIntent().getBooleanExtra("skipVideoLookup", false)) {
			populateDataOnScreen();
		} else {
			new FetchVideoDetailAsync(this) {
				@Override
				protected Byte executeRequest(Bundle b) {
					return getRequestProcessor().fetchVideoDetail(b);
				}
			}.execute();
		}
	}

	@Override
	public void populateDataOnScreen() {
		ClipListElement element = entityId == null ? dataManager.getElementForVideoDetail()
				: dataManager.getElementForEntityInfo();
		((TextView) findViewById(R.id.tvTitle)).setText(element.getTitle());
		((TextView) findViewById(R.id.tvDesc)).setText(element.getDescription());
		new FetchThumbnailAsync((ImageView) findViewById(R.id.gallery), element.getThumbnailUrl()).execute();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getCurrentVideoId() {
		return currentVideoId;
	}

	public void onClickCommentBtn(View v) {
		String comment = etComment.getText().toString().trim();
		if (btnTwitter.isChecked() && comment.length() > TWEET_LENGTH) {
			Toast.makeText(this, R.string.exceeds_140_char, Toast.LENGTH_SHORT).show();
			return;
		}
		// Comments and shares go out as the Facebook user; a sign-in that does not finish at once
		// leaves the user to tap again once it has.
		if (comment.length() > 0 || btnFacebook.isChecked()) {
			authorizeFacebook();
			if (!facebookSession.isSessionValid())
				return;
		}
		new PostComment(comment, btnFacebook.isChecked(), btnTwitter.isChecked()).execute();
	}

	public void onClickSkipBtn(View v) {
		moveToVideoDetail();
	}

	/**
	 * Opens a new detail screen, as one already open loads its comments only when created. An
	 * entity has no detail screen to go to, so its share screen just closes.
	 */
	private void moveToVideoDetail() {
		if (entityId != null) {
			finish();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("current_video_detail_id", currentVideoId);
		bundle.putBoolean("skipVideoLookup", true);
		moveToScreen(this, ".VideoDetailScreenImpl", bundle, true, false);
	}

	/**
	 * Posts the comment, when there is one, then the Facebook share, when chosen; the tweet is
	 * handed on only after both succeeded.
	 */
	class PostComment extends AsyncTask<Void, Void, Byte> {
		private final String comment;
		private final boolean toFacebook, toTwitter;

		PostComment(String comment, boolean toFacebook, boolean toTwitter) {
			this.comment = comment;
			this.toFacebook = toFacebook;
			this.toTwitter = toTwitter;
		}

		@Override
		protected void onPreExecute() {
			myWaitDialog.show();
		}

		@Override
		protected Byte doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			bundle.putString("video_id", entityId != null ? entityId : currentVideoId);
			bundle.putString("fb_access_token", facebookSession.getAccessToken());
			byte result = ResultType.SUCCESS;
			if (comment.length() > 0) {
				Bundle post = new Bundle(bundle);
				post.putString("method", "post");
				post.putString("comment", comment);
				result = requestProcessor.processComments(post);
			}
			if (result == ResultType.SUCCESS && toFacebook) {
				bundle.putString("message", comment);
				result = requestProcessor.shareVideoOnFb(bundle);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Byte result) {
			myWaitDialog.cancel();
			if (result != ResultType.SUCCESS) {
				Toast.makeText(ShareScreen.this, R.string.exception, Toast.LENGTH_SHORT).show();
				return;
			}
			moveToVideoDetail();
			if (toTwitter) {
				Intent tweet = new Intent(Intent.ACTION_SEND);
				tweet.setType("text/plain");
				tweet.putExtra(Intent.EXTRA_TEXT, comment);
				startActivity(Intent.createChooser(tweet, getString(R.string.tweet)));
			}
		}
	}
}
