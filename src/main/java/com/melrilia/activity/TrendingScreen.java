/*
 * Shows a paged list of trending videos with thumbnails and opens a tapped video's action URL in
 * another app. onCreate empties the shared trending list, adds the footer, wraps a
 * TrendingListAdapter in a ThumbnailAdapter, then starts a TrendingRequest. Each request fetches
 * the next page, and on success the wrapped adapter is refreshed from that same list. Starting a
 * request, leaving the screen or tapping a video cancels the previous request.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.logger.Logger;
import com.melrilia.request.ResultType;
import com.melrilia.utils.TagTableClass;
import com.melrilia.utils.TrendingListAdapter;
import com.melrilia.utils.listutils.ThumbnailAdapter;
import com.melrilia.utils.listutils.ThumbnailBus;
import com.melrilia.utils.listutils.ThumbnailMessage;
import com.melrilia.view.NavBar;

@TTAnnotation.AnalyticPage(pageName = "TrendingScreen")
public class TrendingScreen extends BaseScreen {

	private static final String TAG = TrendingScreen.class.getSimpleName();
	private NavBar navigationBar;
	private TrendingListAdapter trendingListAdapter = null;
	private ListView lvTrendingList = null;
	private ThumbnailAdapter tAdapter = null;
	/**
	 * Last page number requested. onPreExecute raises it before the fetch, so a value of 0 means
	 * the next request asks for page 1.
	 */
	private int searchResultsPage = 0;
	/**
	 * bus and cache reach the ThumbnailAdapter through getCache(), so every thumbnail load for
	 * this list goes through this one cache.
	 */
	protected final ThumbnailBus bus = new ThumbnailBus();
	protected final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(
			null, null, 4, bus);
	private TrendingRequest trendingRequest = null;
	private String searchQuery = "";
	private TextView tvListFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trending_screen);
		navigationBar = (NavBar) findViewById(R.id.nav_bar);
		navigationBar.init(this);

		// Cleared before the adapter is built so the list starts empty and the first page is not
		// added to items from an earlier visit.
		if (dataManager.getTrending() != null)
			dataManager.getTrending().clear();

		lvTrendingList = (ListView) findViewById(R.id.lv_trending_list);
		// The footer is added before setTrendingListAdapter sets the adapter, because older
		// ListView versions accept footers only before setAdapter.
		setListFooter();
		setTrendingListAdapter();
		// While the list is empty, the ListView and its footer stay hidden until a successful
		// request makes them visible.
		if (dataManager.getTrending() == null
				|| dataManager.getTrending().size() == 0) {
			lvTrendingList.setVisibility(View.GONE);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		makeTrendingRequest();

	}

	@Override
	protected void onStart() {
		super.onStart();

		navigationBar.setSelectedTab(NavBar.TRENDS);
	}

	private void makeTrendingRequest() {
		// Asks an older fetch to stop before a new one raises the page number again.
		if (trendingRequest != null)
			trendingRequest.cancel(true);
		if (isNetworkAvailable()) {
			trendingRequest = new TrendingRequest();
			trendingRequest.execute();
		} 
		else {
			// Without a network connection the screen closes instead of staying empty.
			Toast.makeText(this, "No network connection detected.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	protected void cancelThreads() {
		if (trendingRequest != null) 
		{
			trendingRequest.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		cancelThreads();
		super.onBackPressed();
	}

	
	public void onClickThumbnail(View v) {
		cancelThreads();

		// The row's tag holds a TagTableClass. Its trimmed action URL is opened by whatever app
		// handles ACTION_VIEW.
		String videoUrl = ((TagTableClass) v.getTag()).getActionUrl().trim();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(videoUrl));
		startActivity(intent);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.getExtras() != null) {
			searchQuery = intent.getExtras().getString("query_string");
			dataManager.storeObject("query_string", searchQuery);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the search flag is set, the page counter goes back to 0, so onPreExecute raises it
		// to 1 and page 1 is fetched again.
		if (dataManager.isSearchBtnPressed()) {
			searchResultsPage = 0;
			makeTrendingRequest();
		}

		tAdapter.notifyDataSetChanged();
	}


	protected ThumbnailBus getBus() {
		return bus;
	}

	protected SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return cache;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// close may throw. The exception is caught and printed so onDestroy still completes.
			tAdapter.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the message stored under "lasterrormessage". Because it is a Runnable, it can be
	 * posted to run on the UI thread.
	 */
	Runnable showErrorToast = new Runnable() {

		public void run() {
			Toast.makeText(TrendingScreen.this, (String) dataManager.getObject("lasterrormessage"), Toast.LENGTH_LONG)
			.show();
		}
	};

	class TrendingRequest extends AsyncTask<Void, Void, Byte> {

		private Byte result = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the fetch already reads the raised
			// page number.
			searchResultsPage += 1;
			// The background task adds rows to the list this view shows, and a layout in between
			// throws; the list is hidden until onPostExecute tells it.
			lvTrendingList.setVisibility(View.GONE);
			myWaitDialog.run();
		}

		@Override
		protected Byte doInBackground(Void... args0) {
			checkSingletonObjectsPresent();
			// The page is sent as its decimal string, for example page 2 becomes "2".
			result = requestProcessor.fetchTrendingList(String.valueOf(searchResultsPage));
			return result;
		}

		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			myWaitDialog.hide();
			// Reads the field set in doInBackground, which holds the same value as the parameter.
			// A value of 1 is success, and any other value opens ErrorScreen and closes this
			// screen.
			if (TrendingRequest.this.result == ResultType.SUCCESS) {
				lvTrendingList.setVisibility(View.VISIBLE);
				tAdapter.notifyDataSetChanged();
				if (dataManager.getTrending() != null&& dataManager.getTrending().size() > 0) {

					// The load-more footer stays visible while fewer than 60 items are held. At 60
					// or more it is hidden, so no further page can be requested.
					if (dataManager.getTrending().size() < 60) {
						tvListFooter.setVisibility(View.VISIBLE);
					} 
					else {
						tvListFooter.setVisibility(View.GONE);
					}

				}
			} 
			else {
				Intent intent = new Intent(TrendingScreen.this, ErrorScreen.class);
				intent.putExtra("error_type", 13);
				startActivity(intent);
				finish();
			}
		}
	}

	protected void setListFooter() {
		
		LinearLayout.LayoutParams lp_find = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout footerLayout_find = new LinearLayout(this);
		footerLayout_find.setGravity(Gravity.CENTER);

		tvListFooter = new TextView(this);
		tvListFooter.setLayoutParams(lp_find);
		tvListFooter.setHeight(90);
		tvListFooter.setTextColor(0x99999999);
		tvListFooter.setGravity(Gravity.CENTER);
		tvListFooter.setText(getString(R.string.load_more));
		tvListFooter.setTextSize(20);
		
		tvListFooter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.onEvent("Trends - User clicked load more");
				Logger.printMessage(TAG, "**** List footer clicked. Going to make search request ***", 11);
				// A page is requested only when dataManager's search clips list is not null.
				if (dataManager.getSearchClipsList() != null)
					makeTrendingRequest();
			}
		});

		footerLayout_find.addView(tvListFooter);
		lvTrendingList.addFooterView(footerLayout_find);
	}

	protected void setTrendingListAdapter() {

		trendingListAdapter = new TrendingListAdapter(this,
				R.layout.list_item_view, dataManager.getTrending());

		// Wraps the list adapter and fills the image views with these ids from the shared cache.
		tAdapter = new ThumbnailAdapter(this, trendingListAdapter, getCache(),
				new int[] { R.id.iv_thumb, R.id.iv_user_image });

		lvTrendingList.setAdapter(tAdapter);
	}
}
