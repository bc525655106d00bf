/*
 * Runs the video search screen: a search field with live suggestions, a list of featured terms
 * shown until a search runs, a paged result list with a "load more" footer, and a filter panel
 * whose choices persist in shared preferences. Searches run in an AsyncTask that builds a request
 * bundle from the query, the page counter, the stored filters and an optional access token, and
 * then shows the results stored in dataManager. A search starts when dataManager's search-pressed
 * flag is set and onCreate or onResume sees it. The task clears that flag, so each press starts
 * one search. Back first closes the filter panel, then returns from results to the featured list,
 * then leaves the screen.
 */
package com.melrilia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.beldelia.android.analytics.TTLogger;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.logger.Logger;
import com.melrilia.request.ResultType;
import com.melrilia.utils.NumberFormatter;
import com.melrilia.utils.SearchBar;
import com.melrilia.utils.SearchListAdapter;
import com.melrilia.utils.StringUtils;
import com.melrilia.utils.TagTableClass;
import com.melrilia.utils.listutils.ThumbnailAdapter;
import com.melrilia.utils.listutils.ThumbnailBus;
import com.melrilia.utils.listutils.ThumbnailMessage;
import com.melrilia.view.InvisibleImage;
import com.melrilia.view.NavBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen activity built on BaseScreen, which supplies dataManager, dbManager, requestProcessor,
 * myWaitDialog, the network check and the screen navigation used throughout.
 */
@TTAnnotation.AnalyticPage (pageName="SearchScreen")
public class SearchScreen extends BaseScreen {
	// Log tag passed to every Logger call in this screen.
	private static final String TAG = "SearchScreen";

	private Button btnFilter;
	private ArrayAdapter<String> suggestAdapter;
	private AutoCompleteTextView edtSearchField;
	// Reports layout changes to mHandle.
	private InvisibleImage invisibleBar;
	// Shows or hides the navigation bar when invisibleBar reports a layout change (see
	// handleMessage in onCreate).
	private Handler mHandle;
	private TextView  tvSearchStatus;
	private TextView  tvFeaturedStatus;
	private LinearLayout  tvSearchStatusLayout;
	
	private SearchListAdapter searchListAdapter = null;
	private ListView lvSearchList = null,lvFeaturedList = null;

	private ThumbnailAdapter thumbnailAdapter =null;
	private TextView tvListFooter;
	// Number of the last result page requested. SearchRequest adds one before sending, so callers
	// set it to 0 to get page 1, and the footer leaves it as is to get the next page.
	private int searchResultsPage = 0;
	private LinearLayout layoutFilter;

	// Passed to the thumbnail cache so loaded images can be delivered to the list's
	// ThumbnailAdapter.
	protected final ThumbnailBus bus=new ThumbnailBus();
	// Image cache shared with ThumbnailAdapter through getCache; it reports loaded thumbnails over
	// bus.
	protected final SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache=
		new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null,
						    null, 4,
														    bus);
	// Search task currently running; it is cancelled before a new one starts and by cancelThreads.
	private SearchRequest searchRequest= null;
	// Query text sent by SearchRequest. It comes from the launching intent, a featured term, a
	// "did you mean" suggestion or a refine name.
	private String searchQuery = "";
	// One-shot flag set by the full-episodes link. The next SearchRequest reads it, adds the show
	// refinement and clears it.
	private boolean fullEpisode = false;

	// Wires up the views and listeners, restores the last query from dataManager and runs a
	// pending search. It always starts loading the featured terms.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_screen);
		// Keeps the soft keyboard closed when the screen opens; it appears only once the user taps
		// the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		NavBar navigationBar = (NavBar)findViewById(R.id.nav_bar);
		invisibleBar = (InvisibleImage)findViewById(R.id.invisibleBar);
		// Messages come from invisibleBar through addOnLayoutChangedHander. What 0 hides the
		// navigation bar and clears the list's bottom padding; what 1 shows the bar and pads the
		// list so its last rows are not covered.
		mHandle = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{

				case 0:
					navigationBar.setVisibility(View.GONE);
					findViewById(R.id.searchLV).setPadding(0, 0, 0, 0);
					break;
				case 1:
					navigationBar.setVisibility(View.VISIBLE);
					// Converts 50 dp to pixels with the screen density; for example, density 1.5
					// gives round(75.0) = 75 px of bottom padding.
					findViewById(R.id.searchLV).setPadding(0, 0, 0,Math.round(50.0f * getResources().getDisplayMetrics().density) );
					break;
				}
			}
		};
		navigationBar.init(this);
		invisibleBar.addOnLayoutChangedHander(mHandle);

		SearchBar searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.initializeView(this);
		btnFilter = (Button)searchBar.findViewById(R.id.btn_filter);
		layoutFilter = (LinearLayout)findViewById(R.id.l_filter);
		// Every new screen instance starts with all five filter preferences cleared, so no filter
		// from an earlier visit carries over.
		resetAllFilters();

		tvSearchStatus = (TextView)findViewById(R.id.tv_search_status);
		tvSearchStatusLayout = (LinearLayout)findViewById(R.id.tv_search_status_layout);
		tvFeaturedStatus = (TextView)findViewById(R.id.tv_featured_status);

		FrameLayout searchBarLayout = (FrameLayout)searchBar.findViewById(R.id.l_searchbar);
		searchBarLayout.setVisibility(View.VISIBLE);

		edtSearchField = (AutoCompleteTextView)searchBar.findViewById(R.id.ed_search_field);
		// Matches the length check in onTextChanged below: suggestions are fetched and shown only
		// once at least 3 characters are typed.
		edtSearchField.setThreshold(3);
		suggestAdapter = new ArrayAdapter<String>(this, R.layout.list_item_suggest);
		edtSearchField.setAdapter(suggestAdapter);
		edtSearchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed after this length check, so "ab " still triggers a fetch,
				// for the query "ab".
				if (s.length()>2) {
					fetchSuggestions(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Choosing a suggestion runs the same path as the search key, using the text the
		// suggestion put into the field.
		edtSearchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickSearchBtn(view);
			}
		});

		// Tapping the field does the same as handler case 0, so the navigation bar gets out of the
		// keyboard's way.
		edtSearchField.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				navigationBar.setVisibility(View.GONE);
				findViewById(R.id.searchLV).setPadding(0, 0, 0, 0);						
			}
			
		});
		
		try
		{
			edtSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					Logger.printMessage(TAG, "took enter"+actionId, 11);
					// Only the keyboard's search action starts a search; returning false for other
					// actions leaves them to the default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
						Logger.printMessage(TAG, "took search", 11);
						onClickSearchBtn(v);
						handled = true;
					}
					return handled;
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}



		// A query passed in the intent wins over the stored one and is saved, so the field and
		// later searches use it.
		if(getIntent().getExtras() != null)
		{
			searchQuery = getIntent().getExtras().getString("query_string");
			dataManager.storeObject("query_string", searchQuery);
		}

		// The field shows the stored query, which may come from an earlier visit when the intent
		// carried none.
		String searchFieldText = (String) dataManager.getObject("query_string");
		edtSearchField.setText(searchFieldText);

		lvSearchList = 	(ListView)findViewById(R.id.lv_search_list);
		lvFeaturedList = (ListView)findViewById(R.id.lv_suggested_list);
		// The footer must be created before setSearchListAdapter, which hides tvListFooter, and it
		// is added before the adapter is set, as older ListView versions require.
		setListFooter();
		setSearchListAdapter();
		// Results are kept in dataManager between screen instances; the result list is shown at
		// once only if some are already there.
		if (dataManager.getSearchClipsList() == null || dataManager.getSearchClipsList().size() == 0) {
			lvSearchList.setVisibility(View.GONE);
		}
		tvSearchStatus.setVisibility(View.GONE);
		// The search-pressed flag is set by onClickSearchBtn before it reopens this screen;
		// SearchRequest clears it, so onResume does not repeat this search.
		if (dataManager.isSearchBtnPressed()) {
			searchResultsPage = 0;
			makeSearchRequest();
		}

		FeaturedRequest featuredRequest = new FeaturedRequest();
		featuredRequest.execute();
	}

	// Marks tab 4 as selected in the navigation bar each time the screen becomes visible.
	@Override
	protected void onStart() {
		super.onStart();
		((NavBar)findViewById(R.id.nav_bar)).setSelectedTab(NavBar.SEARCH);
	}

	// Latest suggestion task; a new fetch cancels the previous one.
	private FetchSuggestions fetchSuggestions = new FetchSuggestions();
	// Cancels any running suggestion task and starts a new one, so a late reply for an older
	// prefix cannot overwrite newer suggestions, because a cancelled AsyncTask skips
	// onPostExecute.
	private void fetchSuggestions(CharSequence s) {
		if (fetchSuggestions!=null) {
			fetchSuggestions.cancel(true);
			fetchSuggestions = null;
		}
		fetchSuggestions = new FetchSuggestions();
		// Every '%' is removed before the text is sent; for example, "50% off" becomes "50 off".
		String query = s.toString().replace("%", "");
		fetchSuggestions.execute(query);
	}

	// Loads suggestions for one query in the background, and on success refills the dropdown
	// adapter from dataManager.getSuggestions().
	class FetchSuggestions extends AsyncTask <String, Void, Byte> {

		/**
		 * Result code of the fetch, kept in the task; 1 is treated as success.
		 */
		private Byte result = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.printMessage(TAG, "*** Going to check singleton objetcs ***", 11);
			checkSingletonObjectsPresent();
		}
		@Override
		protected Byte doInBackground(String... params) {
			result = requestProcessor.fetchSuggestions(params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			// On any other result the old suggestions stay in the dropdown.
			if (this.result == ResultType.SUCCESS) {
				suggestAdapter.clear();
				ArrayList<String> suggestions = dataManager.getSuggestions();
				if (suggestions != null && suggestions.size()>0) {
					FlurryAgent.onEvent("User got results");
					// Each term is added before the check, so at most 7 are shown: i runs 0 to 6,
					// and after the 7th add 6 > 5 breaks the loop.
					int i = 0;
					for (String suggest : suggestions) {
						suggestAdapter.add(suggest);
						if (i>5) {
							break;
						}
						Logger.printMessage(TAG, "suggest:"+suggest, 11);
						i++;
					}
					// Filtering again shows the new suggestions: the field filtered the adapter
					// before they came, and added items reach only its unfiltered list.
					suggestAdapter.getFilter().filter(edtSearchField.getText(), edtSearchField);
				}
				else
				{
					FlurryAgent.onEvent("User got no results");
				}
			}
		}
	}

	// Replaces any running search with a new one. Without a network the user gets a toast and the
	// screen closes.
	private void makeSearchRequest()
	{
		if (searchRequest!=null) {
			searchRequest.cancel(true);
		}
		if (isNetworkAvailable()) {
			searchRequest = new SearchRequest();
			searchRequest.execute();
		}
		else
		{
			// Calling finish() means the user returns to the previous screen instead of staying on
			// an empty one.
			Toast.makeText(this, "No network connection detected.", Toast.LENGTH_LONG).show();
			dataManager.setSearchBtnPressed(false);
			finish();
		}
	}
	// Stops the search task before back navigation or opening a video. Suggestion and featured
	// tasks keep running.
	protected void cancelThreads()
	{
		try
		{
			if(searchRequest!=null)
			{
				searchRequest.cancel(true);
				searchRequest= null;
			}
		}
		catch (Exception e) {
			Logger.debug(TAG, "*** Error in cancel thread ***");
		}
	}


	// Maps the filter position chosen in BaseScreen to a filter type in dataManager: position 1
	// gives type 4 and position 0 gives type 0. Other positions leave the type as it was.
	@Override
	protected void filterSearchResults(int filterPosition) {
		super.filterSearchResults(filterPosition);
		if (filterPosition == 1 ){
			dataManager.setFilterType(4);
		}
		else if (filterPosition == 0) {
			dataManager.setFilterType(0);
		}
	}
	
	// Hides the keyboard and, for non-empty text, records the search and reopens this screen with
	// the query. The reopened screen runs the search in onCreate or onResume because the pressed
	// flag is set.
	public void onClickSearchBtn(View v) {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSearchField.getWindowToken(), 0);
		// A fixed keyword, in any case, opens Settings instead of searching, and this screen
		// closes.
		if(edtSearchField.getText().toString().equalsIgnoreCase("ilovedana"))
		{
			startActivity(new Intent(this, Settings.class));
			
			finish();
		}
		else if (edtSearchField.getText().toString() != null && edtSearchField.getText().toString().length() >0) {
			Log.v("SAM", "Query: " + edtSearchField.getText().toString());
			Logger.printMessage(TAG, "*** Search field is not empty. Moving to search screen ***", 11);
			// Old results are dropped so the new search starts from an empty list; the list is told
			// at once, as a layout that finds its rows changed unannounced throws.
			dataManager.emptySearchList();
			thumbnailAdapter.notifyDataSetChanged();
			dataManager.setSearchBtnPressed(true);
			String queryText = edtSearchField.getText().toString();
			// A query different from the stored one resets the filter type, the refine show and
			// all filter preferences. Repeating the same query keeps the chosen filters.
			if (!queryText.equals(dataManager.getObject("query_string"))) {
				dataManager.setFilterType(0);
				dataManager.removeObject("refine_id");
				dataManager.removeObject("refine_name");
				resetAllFilters();
			}
			dataManager.storeObject("query_string", queryText);
			Bundle bundle = new Bundle();
			bundle.putString("query_string", queryText);
			// The query travels in the bundle and is read back by onCreate or onNewIntent as
			// query_string.
			moveToScreen(this, ".SearchScreen", bundle, false, true);
			// Logs a click event with the button name and the query for analytics.
			HashMap <String, String>values = new HashMap<String, String>();
			values.put("btn_clicked", "search");
		    values.put("query", queryText);
			TTLogger.logEvent("click", values);
		}
		else
		{
			Logger.printMessage(TAG, "*** Search field is empty. Not making search request ***", 11);
		}
	}

	// Back first closes an open filter panel, then leaves the result list for the featured list,
	// and only then leaves the screen. The running search is cancelled in every case.
	@Override
	public void onBackPressed() {
		cancelThreads();
		if (layoutFilter.getVisibility() == View.VISIBLE) {
			layoutFilter.setVisibility(View.GONE);
		}
		else if(lvSearchList.getVisibility() == View.VISIBLE){
			Logger.debug(TAG, "*** In onBackPressed : if condition");
			// Clears the stored results, filters and refine show so the next visit to results
			// starts fresh.
			lvSearchList.setVisibility(View.GONE);
			resetAllFilters();
			dataManager.getSearchClipsList().clear();
			lvFeaturedList.setVisibility(View.VISIBLE);
			tvFeaturedStatus.setVisibility(View.VISIBLE);
			tvSearchStatus.setVisibility(View.GONE);
			dataManager.removeObject("refine_id");
			dataManager.removeObject("refine_name");
		}
		else
		{
			// Nothing is left to close, so the activity handles back as usual.
			Logger.debug(TAG, "*** In onBackPressed : else condition");
			super.onBackPressed();
		}
	}

	// Opens the video's action URL, taken from the TagTableClass in the clicked view's tag, with
	// whatever app handles ACTION_VIEW.
	public void onClickThumbnail(View v) {
		cancelThreads();
		// The URL is trimmed so stray whitespace from the data does not break Uri parsing.
		String videoUrl = ((TagTableClass)(v.getTag())).getActionUrl().trim();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(videoUrl));
		startActivity(i);
	}
	
	// Toggles the filter panel; each time it opens, the buttons are redrawn from the stored
	// preferences.
	public void onClickFilterBtn(View v) {		
		FlurryAgent.onEvent("User clicked filter");
		if (layoutFilter.getVisibility() == View.VISIBLE) {
			layoutFilter.setVisibility(View.GONE);	
		}
		else
		{
			prepareFilterView();
			layoutFilter.setVisibility(View.VISIBLE);
		}	
	}

	// For each filter group, reads the stored preference and lights the button whose string tag
	// matches it, ignoring case. The button's position in its row picks the left, middle or right
	// drawable. A missing preference reads as "-1", so no button lights unless its tag is "-1".
	// Every child of these layouts must be a Button with a String tag.
	private void prepareFilterView() {

		// Prepare sort options
		String value = dbManager.getSharedPreferences().getString("filter_sort", "-1");
		// Sort buttons use the 3-wide drawables; the first child is drawn as left, the last as
		// right and the others as middle.
		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.l_filter_sort);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			String tag = (String) view.getTag();
			if (i == 0){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_right_off);
				}
			}
			else
			{
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_middle_off);
				}
			}
		}

		// Prepare date options
		value = dbManager.getSharedPreferences().getString("filter_date", "-1");
		// Date, content type and duration below follow the same pattern with the 4-wide drawables.
		RelativeLayout layoutDate = (RelativeLayout)findViewById(R.id.l_filter_date);	
		loopCount = layoutDate.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutDate.getChildAt(i);
			String tag = (String) view.getTag();
			if (i == 0){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}

		// Prepare content type options
		value =  dbManager.getSharedPreferences().getString("filter_content_type", "-1");
		RelativeLayout layoutContentType = (RelativeLayout)findViewById(R.id.l_filter_content_type);	
		loopCount = layoutContentType.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutContentType.getChildAt(i);
			String tag = (String) view.getTag();
			if (i == 0){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}

		// Prepare duration options
		value = dbManager.getSharedPreferences().getString("filter_duration", "-1");
		RelativeLayout layoutDuration= (RelativeLayout)findViewById(R.id.l_filter_duration);	
		loopCount = layoutDuration.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutDuration.getChildAt(i);
			String tag = (String) view.getTag();
			if (i == 0){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}

		// Prepare "All n Free" options
		value = dbManager.getSharedPreferences().getString("filter_all_free", "-1");
		// This group has two states: the first child gets the left drawable and every other child
		// the right one.
		LinearLayout layoutAllFree= (LinearLayout)findViewById(R.id.l_filter_all_free);	
		loopCount = layoutAllFree.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutAllFree.getChildAt(i);
			String tag = (String) view.getTag();
			if (i == 0){
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_2wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_2wide_left_off);
				}
			}
			else
			{
				if (tag.equalsIgnoreCase(value)) {
					view.setBackgroundResource(R.drawable.selector_filter_2wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_2wide_right_off);
				}
			}
		}
	}

	// Stores the clicked sort button's tag (empty tags are not stored) and lights that button in
	// its row. The stored value is sent as "sort" by the next SearchRequest.
	public void onClickSearchSortOption(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			dbManager.addToPreferences("filter_sort", tag);
		}
		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.l_filter_sort);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			if (i == 0){
				// The clicked button is matched by reference, not by tag, so it lights even when
				// its tag is empty and was not stored.
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_right_off);
				}
			}
			else
			{
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_3wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_3wide_middle_off);
				}
			}
		}
	}

	// Same as the sort option, for duration; the value is sent as "duration".
	public void onClickSearchDurationOption(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			dbManager.addToPreferences("filter_duration", tag);
		}
		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.l_filter_duration);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			if (i == 0){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}
	}

	// Same as the sort option, for date; the value is sent as "date".
	public void onClickSearchDateOption(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			dbManager.addToPreferences("filter_date", tag);
		}
		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.l_filter_date);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			if (i == 0){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}
	}

	// Same as the sort option, for content type; the value is sent as "refinement_content_types".
	public void onClickSearchContentTypeOption(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			dbManager.addToPreferences("filter_content_type", tag);
		}
		RelativeLayout layoutSort = (RelativeLayout)findViewById(R.id.l_filter_content_type);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			if (i == 0){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_left_off);
				}
			}
			else if (i == loopCount-1){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_right_off);
				}
			}
			else
			{
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_4wide_middle_off);
				}
			}
		}
	}

	// Two-button provider filter. The value is sent as "refinement_providers" when set.
	public void onClickFilterAllNFree(View v) {
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			dbManager.addToPreferences("filter_all_free", tag);
		}
		LinearLayout layoutSort = (LinearLayout)findViewById(R.id.l_filter_all_free);	
		int loopCount = layoutSort.getChildCount();
		for (int i = 0; i < loopCount; i++) {
			Button view = (Button) layoutSort.getChildAt(i);
			if (i == 0){
				if (v == view) {
					view.setBackgroundResource(R.drawable.selector_filter_2wide_left_on);
					// Clears all five filter preferences, including the value stored just above,
					// and then redraws every group from the cleared state.
					resetAllFilters();
					prepareFilterView();
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_2wide_left_off);
				}
			}
			else
			{
				if (v == view) {
					dbManager.addToPreferences("filter_all_free", tag);
					view.setBackgroundResource(R.drawable.selector_filter_2wide_right_on);
				}
				else
				{
					view.setBackgroundResource(R.drawable.selector_filter_2wide_right_off);
				}
			}
		}
	}

	// Removing the keys makes every filter read back as its "-1" default, which SearchRequest and
	// prepareFilterView treat as not set.
	private void resetAllFilters() {
		dbManager.removeFromPreferences("filter_content_type");
		dbManager.removeFromPreferences("filter_date");
		dbManager.removeFromPreferences("filter_duration");
		dbManager.removeFromPreferences("filter_sort");
		dbManager.removeFromPreferences("filter_all_free");
	}

	
	// When this screen is reopened with a query in its intent, the query is stored before onResume
	// runs the search.
	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.getExtras() != null)
		{
			searchQuery = intent.getExtras().getString("query_string");
			dataManager.storeObject("query_string", searchQuery);
		}
		super.onNewIntent(intent);
	}

	// Runs the pending search when the pressed flag is set, and always refreshes the result list
	// so changes to the shared result data show.
	@Override
	protected void onResume() {
		super.onResume();
		if (dataManager.isSearchBtnPressed()) {
			searchResultsPage = 0;
			makeSearchRequest();
		}
		// thumbnailAdapter is created in onCreate, which always runs before the first onResume.
		thumbnailAdapter.notifyDataSetChanged();
	}

	/********************************* Thumbnail Adapter ************************************/

	protected ThumbnailBus getBus() {
		return bus;
	}

	// Supplies the image cache to the ThumbnailAdapter built in setSearchListAdapter.
	protected SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
		return cache;
	}

	// Closes the thumbnail adapter after the activity is torn down; any exception is printed, not
	// thrown.
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			thumbnailAdapter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// call in onCreate method.
	protected void setListFooter(){
		// Builds a centered "load more" text as the result list footer. Tapping it requests the
		// next page, because searchResultsPage is not reset.
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout footerLayout_find= new LinearLayout(this);
		footerLayout_find.setGravity(Gravity.CENTER);
		tvListFooter= new TextView(this);
		tvListFooter.setLayoutParams(params);
		tvListFooter.setHeight(90);
		tvListFooter.setTextColor(0x99999999);
		tvListFooter.setGravity(Gravity.CENTER);
		tvListFooter.setText(getString(R.string.load_more));
		tvListFooter.setTextSize(20);
		tvListFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Search - User clicked load more");
				 Logger.printMessage(TAG, "**** List footer clicked. Going to make search request ***", 11);
			        // The stored result list must exist before another page can be loaded.
			        if(dataManager.getSearchClipsList()!=null)
				        makeSearchRequest();
			}
		});
		footerLayout_find.addView(tvListFooter);
		lvSearchList.addFooterView(footerLayout_find);
	}

	// Binds the result list to dataManager's clip list through a SearchListAdapter wrapped in a
	// ThumbnailAdapter, which loads thumbnails through the shared cache.
	protected void setSearchListAdapter(){
		// The video ID search flag is consumed once; such a search gets no "load more" footer.
		if(dataManager.isVideoIDSearch()){
			dataManager.setVideoIDSearch(false);
			tvListFooter.setVisibility(View.GONE);
		}
		// The adapter holds the list object from dataManager, which is why notifyDataSetChanged
		// after a search shows the new results.
		searchListAdapter = new SearchListAdapter(this,R.layout.list_item_view, dataManager.getSearchClipsList());
		thumbnailAdapter = new ThumbnailAdapter(this, searchListAdapter,getCache(), IMAGE_IDS);
		// Bind to our new adapter.
		lvSearchList.setAdapter(thumbnailAdapter);
	}


	// Runs one result page search. onPreExecute prepares the UI and the page counter,
	// doInBackground builds the request bundle and calls requestProcessor, and onPostExecute shows
	// the results or the error screen.
	class SearchRequest extends AsyncTask<Void, Void, Byte>
	{
		private Byte result =0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the pressed flag at once, so a later onResume does not start the same search
			// again.
			dataManager.setSearchBtnPressed(false);
			if (layoutFilter.getVisibility() == View.VISIBLE) {
				layoutFilter.setVisibility(View.GONE);	
			}
			// The background task adds rows to the list this view shows, and a layout in between
			// throws; the list is hidden until onPostExecute tells it.
			lvSearchList.setVisibility(View.GONE);
			// Adds one before the request; for example, a new search that set it to 0 asks for
			// page "1", and the next footer tap asks for "2".
			searchResultsPage++;
			Logger.printMessage(TAG, "*** Going to check singleton objetcs ***", 11);
			checkSingletonObjectsPresent();
			// The wait dialog stays up until onPostExecute hides it.
			myWaitDialog.run();
		}

		@Override
		protected Byte doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			bundle.putString("query_string", searchQuery.trim());
			bundle.putString("page", String.valueOf(searchResultsPage));
			// safe_level is "1" when the preference is missing or "on", and "2" for any other
			// stored value.
			if (dbManager.getSharedPreferences().getString("safe_level", null)!=null && !dbManager.getSharedPreferences().getString("safe_level", null).equals("on"))
			{
				bundle.putString("safe_level", "2");
			}
			else
			{
				bundle.putString("safe_level", "1");
			}
			// Each filter is added only when its preference holds something other than the "-1"
			// default.
			if (!dbManager.getSharedPreferences().getString("filter_content_type", "-1").equals("-1")) {
				bundle.putString("refinement_content_types", dbManager.getSharedPreferences().getString("filter_content_type", "-1"));
			}
			if (!dbManager.getSharedPreferences().getString("filter_date", "-1").equals("-1")) {
				bundle.putString("date", dbManager.getSharedPreferences().getString("filter_date", "-1"));
			}
			if (!dbManager.getSharedPreferences().getString("filter_duration", "-1").equals("-1")) {
				bundle.putString("duration", dbManager.getSharedPreferences().getString("filter_duration", "-1"));
			}
			if (!dbManager.getSharedPreferences().getString("filter_sort", "-1").equals("-1")) {
				bundle.putString("sort", dbManager.getSharedPreferences().getString("filter_sort", "-1"));
			}
			if (!dbManager.getSharedPreferences().getString("filter_all_free", "-1").equals("-1")) {
				bundle.putString("refinement_providers", dbManager.getSharedPreferences().getString("filter_all_free", "-1"));
			}
			// The full-episode request overrides any content type and sort chosen above, and
			// applies only to this one request.
			if (fullEpisode && dataManager.getObject("refine_id")!= null) {
				bundle.putString("refinement_shows", (String) dataManager.getObject("refine_id"));
				bundle.putString("refinement_content_types", "4");
				bundle.putString("sort", "season");
				fullEpisode = false;
			}
			/******************
			 * Add Facebook Access token (if available)
			 */
			boolean didSucceed = FacebookSessionStore.restore(facebookSession, getBaseContext());
			// The access token is added only when a saved session is restored.
			if (didSucceed) {
				bundle.putString("fb_access_token", facebookSession.getAccessToken());
			}
			// requestProcessor stores the results, match count and hints in dataManager; this task
			// reads them back in onPostExecute.
			result = requestProcessor.searchVideo(bundle);
			return result;
		}

		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			myWaitDialog.hide();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSearchField.getWindowToken(), 0);
			// Success (1) shows the result list; any other result opens FBLoginPage with an error
			// message.
			if (this.result == ResultType.SUCCESS) {
				runOnUiThread(new Runnable() {
					public void run() {
						lvSearchList.setVisibility(View.VISIBLE);
						lvFeaturedList.setVisibility(View.GONE);
						thumbnailAdapter.notifyDataSetChanged();
						if (dataManager.getSearchClipsList()!=null && dataManager.getSearchClipsList().size()>0) {
							btnFilter.setVisibility(View.VISIBLE);
							lvSearchList.setVisibility(View.VISIBLE);
							// The footer stays while fewer results are loaded than the server
							// reports; for example, 20 loaded of 135 matching keeps "load more"
							// visible.
							if (dataManager.getSearchClipsList().size()<dataManager.getMatchingResults()) {
								tvListFooter.setVisibility(View.VISIBLE);
							}
							else
							{
								tvListFooter.setVisibility(View.GONE);
							}
							// The status line shows, in order of priority, a spelling suggestion,
							// a link to the latest full episodes of a refined show, or the match
							// count. The && markers are passed as the span delimiter.
							if (dataManager.getObject("did_you_mean")!=null){
								String didUMean = (String) dataManager.getObject("did_you_mean");
								CharSequence text =
						                StringUtils.setSpanBetweenTokens("Did you mean &&"+ didUMean+ "&&",
						                      "&&",
						                      new RelativeSizeSpan(0.9f),
						                      new StyleSpan(android.graphics.Typeface.BOLD),
						                      new ForegroundColorSpan(Color.WHITE),
						                      new UnderlineSpan());
								tvSearchStatus.setText(text);
								tvSearchStatus.setVisibility(View.VISIBLE);
								tvFeaturedStatus.setVisibility(View.GONE);
								tvSearchStatusLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Tapping the suggestion makes it the query and runs a
										// fresh search from page 1.
										searchQuery = (String) dataManager.getObject("did_you_mean");
										dataManager.storeObject("query_string",searchQuery);
										dataManager.emptySearchList();
										searchResultsPage = 0;
										makeSearchRequest();
									}
								});
							}
							else if (dataManager.getObject("refine_id") != null && dataManager.getObject("refine_name") != null) {
								String name = (String) dataManager.getObject("refine_name");
								CharSequence text =
						                StringUtils.setSpanBetweenTokens("See latest &&"+ name+ "&& full episodes",
						                      "&&",
						                      new RelativeSizeSpan(0.9f),
						                      new StyleSpan(android.graphics.Typeface.BOLD),
						                      new ForegroundColorSpan(Color.WHITE),
						                      new UnderlineSpan());
								tvSearchStatus.setText(text);
								tvSearchStatus.setVisibility(View.VISIBLE);
								tvFeaturedStatus.setVisibility(View.GONE);
								tvSearchStatusLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Sets the sort and content type preferences to the
										// full-episode values and marks the next request as a
										// full-episode search.
										dbManager.addToPreferences("filter_sort", getString(R.string.filter_sort_season));
										dbManager.addToPreferences("filter_content_type", getString(R.string.filter_content_value_full_episodes));
										searchQuery = (String) dataManager.getObject("refine_name");
										dataManager.storeObject("query_string",searchQuery);
										dataManager.emptySearchList();
										searchResultsPage = 0;
										fullEpisode = true;
										makeSearchRequest();
									}
								});
							}
							else
							{
								// The match count is formatted by NumberFormatter before it is
								// shown with "Matches".
								String count = NumberFormatter.format(dataManager.getMatchingResults());
								CharSequence text =
										StringUtils.setSpanBetweenTokens("&&"+ count+ " &&Matches",
												"&&",
												new RelativeSizeSpan(0.9f),
												new StyleSpan(android.graphics.Typeface.BOLD),
												new ForegroundColorSpan(Color.WHITE));
								tvSearchStatus.setText(text);
								tvSearchStatus.setVisibility(View.VISIBLE);
								tvFeaturedStatus.setVisibility(View.GONE);
								// An earlier answer's suggestion or refinement is gone.
								tvSearchStatusLayout.setOnClickListener(null);
							}
						}
						else
						{
							// A successful search with no results shows "0", hides the footer and
							// drops an earlier answer's suggestion or refinement.
							tvSearchStatus.setText("0");
							tvListFooter.setVisibility(View.GONE);
							tvSearchStatusLayout.setOnClickListener(null);
						}
					}
				});
				
			}    
			else
			{	
				thumbnailAdapter.notifyDataSetChanged();
				if (dataManager.getSearchClipsList().size() > 0) {
					lvSearchList.setVisibility(View.VISIBLE);
				}
				// The error message is passed to the login screen as the "message" extra.
				Intent facebookIntent = new Intent(SearchScreen.this, FBLoginPage.class);
				facebookIntent.putExtra("message", "Could not complete the request.");
				startActivity(facebookIntent);
			}
		}  
	}

	// Shows the last error message stored in dataManager under lasterrormessage as a long toast.
	Runnable showErrorToast = new Runnable() {
		public void run() {
			Toast.makeText(SearchScreen.this, 
						   (String)dataManager.getObject("lasterrormessage"), 
						   Toast.LENGTH_LONG).show();
		}
	};


	/************************************ Feature search  *************************************************/

	

	class FeaturedRequest extends AsyncTask<Void, Void, Byte>
	{
		
		/**
		 * Result code of the featured-terms fetch, in a task that fills lvFeaturedList from
		 * dataManager.getFeatured() and makes each term start a search when tapped; 1 means
		 * success.
		 */
		private Byte result =0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.printMessage(TAG, "*** Going to check singleton objetcs ***", 11);
			checkSingletonObjectsPresent();
			myWaitDialog.run();
		}
		@Override
		protected Byte doInBackground(Void... params) {
			result = requestProcessor.fetchFeatured();
			return result;
		}
		@Override
		protected void onPostExecute(Byte result) {
			super.onPostExecute(result);
			myWaitDialog.hide();
			final ArrayList<String> terms = new ArrayList<String>();
			// Without a successful fetch and a featured list, the lists are left as they were.
			if (this.result == ResultType.SUCCESS && dataManager.getFeatured()!=null) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A search started on this screen owns the lists; its own answer shows them.
						if (searchRequest == null) {
							lvFeaturedList.setVisibility(View.VISIBLE);
							lvSearchList.setVisibility(View.GONE);
						}
						Logger.printMessage(TAG, "Featured list adapter", 11);
						// Listed in getFeatured() order, so the list position of a tapped term
						// matches its index in getFeatured().
						for (int i = 0; i < dataManager.getFeatured().size(); i++) {
							terms.add(dataManager.getFeatured().get(i).getTerm());
						}
						lvFeaturedList.setAdapter(new ArrayAdapter(SearchScreen.this, R.layout.simple_list_item, terms));
						
						lvFeaturedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Tapping a term puts it in the field, stores it as the query and
								// searches from page 1.
								searchQuery = dataManager.getFeatured().get(position).getTerm().trim();
								edtSearchField.setText(searchQuery);
								dataManager.storeObject("query_string",searchQuery);
								dataManager.emptySearchList();
								searchResultsPage = 0;
								makeSearchRequest();
							}
						});
					}
				});
			}
			// The keyboard is hidden whether or not the fetch succeeded.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSearchField.getWindowToken(), 0);
		}  
	}
	// Adds nothing to the base class's stop handling.
	@Override
	protected void onStop() {
		super.onStop();
		if (thumbnailAdapter!=null) {
		}
	}
	// Defers to the base class when the screen restarts.
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
