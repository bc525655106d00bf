/*
 * Shows video recommendations in pages, and requires a restored Facebook session. onStart restores
 * the session and fetches the next page, or opens the Facebook login screen if the restore fails.
 * A load-more footer under the list fetches further pages. Each fetch increments recommendPage
 * before the background call, runs on an AsyncTask, and on success refreshes the thumbnail
 * adapter. The footer is shown only while fewer recommendations are loaded than the data manager's
 * trending count. Result 3 sends the user to log in again, and other failures open the error
 * screen.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.request.ResultType;
import com.melrilia.utils.SearchListAdapter;
import com.melrilia.utils.listutils.ThumbnailAdapter;
import com.melrilia.utils.listutils.ThumbnailBus;
import com.melrilia.utils.listutils.ThumbnailMessage;
import com.melrilia.view.NavBar;

/**
 * Recommendation page view.
 */
@TTAnnotation.AnalyticPage(pageName="MySurfScreen")
public class RecommendationsScreen extends BaseScreen {

	/** Logging variables */
	private final static String TAG = RecommendationsScreen.class.getSimpleName();

	/** The list view. */
	private ListView lvRecommendations;

	/** The thumbnail adapter. */
	private ThumbnailAdapter thumbnailAdapterRecommend;

	/** The list adapter for the recommendations */
	private SearchListAdapter recommendListAdapter;

	/** The number of the recommendations page being fetched */
	private int recommendPage = 0;
	/** Navigation bar */
	private NavBar navigationBar;
	/** The fetchRecommendations object*/
	private FetchRecommendations fetchRecommendations;

	/** The thumbnail bus */
	private final ThumbnailBus bus = new ThumbnailBus();
	/** cached bitmaps list */
	private final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
			null, null, 4, bus);

	/** textview on which the load more can be clicked*/
	private TextView tvRecommendFooter;


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_screen);

		// Auto hiding the soft keyboard on screen load
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		navigationBar = (NavBar) findViewById(R.id.nav_bar);

		navigationBar.init(this);

		lvRecommendations = (ListView) findViewById(R.id.lv_recommendations);
		// Emptied first, as recommendPage starts again at page 1 and would add it to an earlier
		// visit's items.
		dataManager.clearRecommendations();
		// Builds the footer as well as the adapters, so it must run before tvRecommendFooter is
		// used on the next line.
		setRecommendationsListAdapter();
		// The footer stays hidden until a fetch shows there are more items to load.
		tvRecommendFooter.setVisibility(View.GONE);

	}

	@Override
	protected void makeFetchRecommendationsRequest() {

		// Each call makes a new task and replaces the reference, so cancelThreads can cancel only
		// the most recent one.
		fetchRecommendations = new FetchRecommendations();
		fetchRecommendations.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();
		navigationBar.setSelectedTab(NavBar.SURFS);

		// Each successful restore fetches one more page, so returning to this screen also advances
		// recommendPage.
		boolean didSucceed = FacebookSessionStore.restore(facebookSession, this);
		if(didSucceed){
			makeFetchRecommendationsRequest();
		}else{
			startActivity(new Intent(this, FBLoginPage.class));
		}

	}

	@Override
	public void onBackPressed() {
		// Stops the running fetch before leaving, so its onPostExecute does not act on a closing
		// screen.
		cancelThreads();
		super.onBackPressed();
	}
	
	public void onClickThumbnail(View v) {
		
	}

	/**
	 * get the cache object.
	 * 
	 * @return SimpleWebImageCache instance of cache
	 */
	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return (cache);
	}


	/**
	 * Recommended videos.
	 * 
	 */
	private void setRecommendationsListAdapter() {

		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		setRecommendListFooter();

		// Binds the recommendations list held by the data manager. Later pages must be stored in
		// that same list for notifyDataSetChanged to show them.
		recommendListAdapter = new SearchListAdapter(
				RecommendationsScreen.this, R.layout.list_item_view, dataManager
				.getRecommendations(), (byte) 2);

		thumbnailAdapterRecommend = new ThumbnailAdapter(
				RecommendationsScreen.this, recommendListAdapter, getCache(),
				IMAGE_IDS);
		lvRecommendations.setAdapter(thumbnailAdapterRecommend);

	}


	/**
	 * Add load more option to the list view.
	 */
	private void setRecommendListFooter() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout footerLayout_find = new LinearLayout(this);

		footerLayout_find.setGravity(Gravity.CENTER);

		tvRecommendFooter = new TextView(this);
		tvRecommendFooter.setLayoutParams(layoutParams);

		tvRecommendFooter.setHeight(80);
		tvRecommendFooter.setTextColor(0x99999999);

		tvRecommendFooter.setGravity(Gravity.CENTER);
		tvRecommendFooter.setText(getString(R.string.load_more));
		tvRecommendFooter.setTextSize(20);
		tvRecommendFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("MySurfs - User clicked load more");
				// The load-more tap starts a fetch only when the data manager holds a search clips
				// list.
				if (dataManager.getSearchClipsList() != null) {
					makeFetchRecommendationsRequest();
				}
			}
		});

		footerLayout_find.addView(tvRecommendFooter);
		// The footer goes in a centred LinearLayout so the text sits in the middle of the row.
		lvRecommendations.addFooterView(footerLayout_find);

	}


	/*
	 * (non-Javadoc)
	 * @see com.melrilia.activity.BaseScreen#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * On click info button.
	 * 
	 * @param v the v
	 */
	public void onClickInfoButton(View v) {
		Bundle bundle = new Bundle();
		// The tapped view's tag holds the video id, which the detail screen reads.
		bundle.putString("current_video_detail_id", (String) v.getTag());
		moveToScreen(this, ".VideoDetailScreenImpl", bundle, false, false);
	}

	/**
	 * Cancel the recommendations fetching thread
	 */
	protected void cancelThreads() {
		if (fetchRecommendations != null) {
			fetchRecommendations.cancel(true);
		}
	}



	/**
	 * The Class FetchRecommendations.
	 */
	class FetchRecommendations extends AsyncTask<Void, Void, Byte> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Incremented on the UI thread before the background call reads it. Starting from 0,
			// the first request asks for page 1, and each later fetch asks for the next page.
			recommendPage++;
			// The background task adds rows to the list this view shows, and a layout in between
			// throws; the list is hidden until onPostExecute tells it.
			lvRecommendations.setVisibility(View.GONE);
			myWaitDialog.run();
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Byte doInBackground(Void... params) {

			checkSingletonObjectsPresent();
			return requestProcessor.getRecommendations(recommendPage);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Byte result) {
			// Hides the wait dialog only if it is still showing.
			if (myWaitDialog.isShowing()) {
				myWaitDialog.hide();
			}

			if (result.byteValue() == ResultType.SUCCESS) {

				lvRecommendations.setVisibility(View.VISIBLE);
				thumbnailAdapterRecommend.notifyDataSetChanged();

				// For example, 20 loaded items with a trending count of 45 keep the footer
				// visible. Once 45 are loaded, it is hidden.
				if ((dataManager.getRecommendations()).size() < dataManager
						.getTrendingCount()) {
					tvRecommendFooter.setVisibility(View.VISIBLE);
				} else {
					tvRecommendFooter.setVisibility(View.GONE);
				}

			}  else if(result.byteValue() == ResultType.INVALID_FB_ACCESS_TOKEN){
				Log.d(TAG, "Invalid FB Access token");
				Intent intent = new Intent( RecommendationsScreen.this , FBLoginPage.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(RecommendationsScreen.this, ErrorScreen.class);
				// Every other result opens the error screen with error type 13 and closes this
				// screen.
				intent.putExtra("error_type", 13);
				startActivity(intent);
				finish();
			}
			super.onPostExecute(result);
		}
	}

}
