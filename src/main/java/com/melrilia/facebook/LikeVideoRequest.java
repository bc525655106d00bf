/*
 * Sends a like, or an unlike when the item is liked already, through RequestProcessor.likeRequest
 * off the UI thread: for a video (video_id with its show_id, season and episode) or for a show or
 * person card (card_id), with the Facebook access token. On success the button shows the new
 * state: the label "Liked" and the liked background, or an empty label and the like background,
 * big or small as the likeBtnSize flag in the button's tag Bundle says.
 */
package com.melrilia.facebook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import com.melrilia.activity.R;
import com.melrilia.logger.Logger;
import com.melrilia.request.RequestProcessor;
import com.melrilia.request.ResultType;

public class LikeVideoRequest extends AsyncTask<Void, Void, Byte> {

	private static final String TAG = "LikeVideoRequest";

	/** The liked item's identifiers, as the button's tag Bundle gives them; absent ones stay null. */
	public static class LikeVideoObject {
		public String videoId;
		public String showId;
		public String cardId;
		public String season;
		public String episode;
		public boolean isLiked;
	}

	private final Activity activity;
	private final String accessToken;
	private final LikeVideoObject likeVideoObject;
	private final boolean isLiked;
	private final Button btnLike;

	public LikeVideoRequest(Activity activity, String accessToken, LikeVideoObject likeVideoObject,
			boolean isLiked, Button btnLike) {
		this.activity = activity;
		this.accessToken = accessToken;
		this.likeVideoObject = likeVideoObject;
		this.isLiked = isLiked;
		this.btnLike = btnLike;
	}

	@Override
	protected Byte doInBackground(Void... params) {
		Bundle likeData = new Bundle();
		putIfPresent(likeData, "video_id", likeVideoObject.videoId);
		putIfPresent(likeData, "show_id", likeVideoObject.showId);
		putIfPresent(likeData, "card_id", likeVideoObject.cardId);
		putIfPresent(likeData, "season", likeVideoObject.season);
		putIfPresent(likeData, "episode", likeVideoObject.episode);
		putIfPresent(likeData, "fb_access_token", accessToken);
		likeData.putString("method", isLiked ? "unlike" : "like");
		RequestProcessor.createInstance(activity.getApplicationContext());
		return RequestProcessor.getInstance().likeRequest(likeData);
	}

	@Override
	protected void onPostExecute(Byte result) {
		Logger.printMessage(TAG, "like request result: " + result, 11);
		if (result.byteValue() != ResultType.SUCCESS) {
			return;
		}
		boolean bigButton = ((Bundle) btnLike.getTag()).getBoolean("likeBtnSize");
		if (isLiked) {
			btnLike.setText("");
			btnLike.setBackgroundResource(bigButton ? R.drawable.selector_btn_fb_like_154 : R.drawable.selector_btn_facebook_small);
		} else {
			btnLike.setText("Liked");
			btnLike.setBackgroundResource(bigButton ? R.drawable.selector_btn_fb_liked_154 : R.drawable.selector_btn_fb_liked_small);
		}
	}

	private static void putIfPresent(Bundle bundle, String key, String value) {
		if (value != null) {
			bundle.putString(key, value);
		}
	}
}
