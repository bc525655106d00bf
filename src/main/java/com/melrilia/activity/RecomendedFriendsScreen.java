/*
 * Shows the list of recommended friends with thumbnail images, and links to inviting Facebook
 * friends. On create, the list view gets a RecommendedFriendsListAdapter wrapped in a
 * ThumbnailAdapter that loads user images through the image cache. Then a background request
 * fetches the list again. On resume, the request is repeated only when the search-button flag is
 * set. A successful result rebuilds the adapters and shows the list; anything else opens the
 * ErrorScreen and closes this one.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.request.ResultType;
import com.melrilia.utils.RecommendedFriendsListAdapter;
import com.melrilia.utils.listutils.ThumbnailAdapter;
import com.melrilia.utils.listutils.ThumbnailBus;
import com.melrilia.utils.listutils.ThumbnailMessage;
import com.melrilia.view.NavBar;

/**
 * The Class RecomendedFriendsScreen.
 */
@TTAnnotation.AnalyticPage(pageName="InviteScreen")
public class RecomendedFriendsScreen extends BaseScreen {

	/** Logging variables */
	private final static String TAG = RecomendedFriendsScreen.class
			.getSimpleName();

	/**
	 * Rebuilt by setFriendsListAdapter on each successful fetch, so this reference always points
	 * to the adapter currently wrapped by thumbnailAdapter.
	 */
	private RecommendedFriendsListAdapter recommendedFriendsListAdapter = null;
	private ListView lvRecommendedFrendsList = null;
	private ThumbnailAdapter thumbnailAdapter = null;

	/** The thumbnail bus */
	protected final ThumbnailBus bus = new ThumbnailBus();
	/** cached bitmaps list */
	protected final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
			null, null, 4, bus);

	/** The recommended friends request. */
	private RecommendedFriendsRequest recommendedFriendsRequest = null;

	/** Shows the last error message stored in the data manager */
	Runnable showErrorToast = new Runnable() {
		@Override
		public void run() {
			// Shows the lasterrormessage string from the data manager as a long toast.
			Toast.makeText(RecomendedFriendsScreen.this,
					(String) dataManager.getObject("lasterrormessage"),
					Toast.LENGTH_LONG).show();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findfriend_recomended);
		NavBar navigationBar = (NavBar) findViewById(R.id.nav_bar);
		navigationBar.init(this);

		lvRecommendedFrendsList = (ListView) findViewById(R.id.lv_list);
		// Binds whatever people list the data manager already holds, before the fresh request
		// below completes.
		setFriendsListAdapter();

		// Hiding the list view incase no records are found
		if (dataManager.getRecommendedFriends() == null
				|| dataManager.getRecommendedFriends().getPeopleList().size() == 0) {
			// With no cached friends, the list stays hidden until a successful fetch makes it
			// visible.
			lvRecommendedFrendsList.setVisibility(View.GONE);
		}

		// Auto hiding the soft keyboard on screen load
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		makeFriendsRequest();

	}

	/**
	 * Click on facebook icon
	 * 
	 * @param v
	 *            View not used
	 */
	public void onClickFacebookInvite(View v) {
		Intent intent = new Intent(this, FacebookFriendsScreen.class);
		startActivity(intent);
	}

	/**
	 * Make the request to get recommended friends
	 */
	private void makeFriendsRequest() {

		// Cancel the old thread
		if (recommendedFriendsRequest != null) {
			// Cancels any earlier request, so only the latest one updates the screen.
			recommendedFriendsRequest.cancel(true);
		}

		if (isNetworkAvailable()) {
			recommendedFriendsRequest = new RecommendedFriendsRequest();
			recommendedFriendsRequest.execute();
		} else {
			Toast.makeText(this, "No network connection detected.",
					Toast.LENGTH_LONG).show();
			// With no network the screen closes at once, since there is nothing to show.
			this.finish();
		}
	}

	/**
	 * Cancel the running thread
	 */
	protected void cancelThreads() {
		if (recommendedFriendsRequest != null) {
			recommendedFriendsRequest.cancel(true);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melrilia.activity.BaseScreen#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Flag which tells us whether the search button was pressed
		if (dataManager.isSearchBtnPressed()) {
			// A search-button press while the screen was away triggers a fresh fetch.
			makeFriendsRequest();
		}
		// Redraws the rows so thumbnails loaded in the meantime appear.
		thumbnailAdapter.notifyDataSetChanged();

	}

	/**
	 * get the Bus object
	 * 
	 * @return ThumbnailBus instance of bus
	 */
	protected ThumbnailBus getBus() {
		return (bus);
	}

	/**
	 * get the cache object
	 * 
	 * @return SimpleWebImageCache instance of cache
	 */
	protected SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return (cache);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Closes the thumbnail adapter. Failures are only printed, so teardown of the activity
			// continues.
			thumbnailAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the adapter to retrieve the friends list
	 */
	protected void setFriendsListAdapter() {

		// Wraps the people list held by the data manager. The list is read at this moment, so the
		// adapter must be rebuilt after the data manager gets new data.
		recommendedFriendsListAdapter = new RecommendedFriendsListAdapter(
				RecomendedFriendsScreen.this, R.layout.list_item_view,
				dataManager.getRecommendedFriends().getPeopleList());

		// Only the user image view in each row gets its image through the cache.
		int[] views = { R.id.iv_user_image };
		thumbnailAdapter = new ThumbnailAdapter(this,
				recommendedFriendsListAdapter, getCache(), views);
		lvRecommendedFrendsList.setAdapter(thumbnailAdapter);
	}

	/**
	 * The Class RecommendedFriendsRequest.
	 */
	class RecommendedFriendsRequest extends AsyncTask<Void, Void, Byte> {

		/**
		 * onPostExecute reads this field rather than its parameter. Both hold the value returned
		 * by doInBackground.
		 */
		private Byte result = (byte) 0;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs myWaitDialog before the fetch starts; onPostExecute hides it.
			myWaitDialog.run();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Byte doInBackground(Void... params) {

			// Runs before requestProcessor is used on the worker thread.
			checkSingletonObjectsPresent();

			Bundle bundle = new Bundle();
			// The request asks for recommendations of type people.
			bundle.putString("type", "people");
			result = requestProcessor.fetchRecomendedFriendsList(bundle);

			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Byte outcome) {
			super.onPostExecute(outcome);

			myWaitDialog.hide();

			// 1 is the success code from fetchRecomendedFriendsList.
			if (result.byteValue() == ResultType.SUCCESS) {

				// Rebuilds the adapters so the list shows the people list just stored in the data
				// manager.
				setFriendsListAdapter();
				lvRecommendedFrendsList.setVisibility(View.VISIBLE);
				recommendedFriendsListAdapter.notifyDataSetChanged();

			} else {
				Intent intent = new Intent(RecomendedFriendsScreen.this,
						ErrorScreen.class);
				// Any non-success result opens the error screen with error type 13 and closes this
				// screen.
				intent.putExtra("error_type", 13);
				startActivity(intent);
				finish();
			}
		}
	}
}
