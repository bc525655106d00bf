/*
 * Lists the signed-in user's Facebook friends who are on MelriLia, each row with its follow
 * button, in RecomendedFriendsScreen's rows: a RecommendedFriendsListAdapter wrapped in a
 * ThumbnailAdapter that loads the user pictures through the image cache. On create a background
 * request asks fetchRecomendedFriendsList for type "facebook"; success shows the friends and
 * their number, anything else opens the ErrorScreen and closes this one.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.melrilia.model.People;
import com.melrilia.request.ResultType;
import com.melrilia.utils.RecommendedFriendsListAdapter;
import com.melrilia.utils.listutils.ThumbnailAdapter;
import com.melrilia.utils.listutils.ThumbnailBus;
import com.melrilia.utils.listutils.ThumbnailMessage;

import java.util.ArrayList;

@TTAnnotation.AnalyticPage(pageName = "FacebookFriendsScreen")
public class FacebookFriendsScreen extends BaseScreen {

	private ThumbnailAdapter thumbnailAdapter = null;

	/** cached bitmaps list, announced on the thumbnail bus */
	protected final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
			null, null, 4, new ThumbnailBus());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend_invite);
		new FacebookFriendsRequest().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thumbnailAdapter != null)
			thumbnailAdapter.close();
	}

	/**
	 * Fetches the friends and shows them.
	 */
	class FacebookFriendsRequest extends AsyncTask<Void, Void, Byte> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myWaitDialog.run();
		}

		@Override
		protected Byte doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "facebook");
			return requestProcessor.fetchRecomendedFriendsList(bundle);
		}

		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			myWaitDialog.hide();

			if (result == ResultType.SUCCESS) {
				ArrayList<People> friends = dataManager.getRecommendedFriends().getPeopleList();
				((TextView) findViewById(R.id.tv_no_of_friends)).setText(friends.size() + " Facebook friends on MelriLia");
				thumbnailAdapter = new ThumbnailAdapter(FacebookFriendsScreen.this, new RecommendedFriendsListAdapter(
						FacebookFriendsScreen.this, R.layout.list_item_view, friends), cache, new int[] { R.id.iv_user_image });
				((ListView) findViewById(R.id.lv_list)).setAdapter(thumbnailAdapter);
			} else {
				Intent intent = new Intent(FacebookFriendsScreen.this, ErrorScreen.class);
				intent.putExtra("error_type", 13);
				startActivity(intent);
				finish();
			}
		}
	}
}
