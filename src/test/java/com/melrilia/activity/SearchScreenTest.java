/*
 * Drives SearchScreen in Robolectric: the featured terms, the typed suggestions, result rows and
 * paging, the status line that offers a spelling and then a show, the filter panel, likes, back,
 * no network and a server that does not answer. open() builds the screen as the Search tab does
 * and waits for the featured list's adapter. search() types a query and presses the keyboard's
 * search key. followSearch() hands the intent the screen started for itself back to the same
 * controller through newIntent, and answered() waits for the screen's wait dialog to close. The
 * controller and screen fields are set by open(), or directly by a test, and every helper reads
 * them, so one of these must run first.
 */
package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.standin.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The search screen from the nav bar's Search tab: featured terms, suggestions, results, filters, rows and back. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends WithStandInServer {

	private ActivityController<SearchScreen> controller;
	private SearchScreen screen;

	@Test
	public void featuredTermsShowAndATappedOneIsSearched() throws Exception {
		open();
		ListView featured = (ListView) screen.findViewById(R.id.lv_suggested_list);
		assertEquals(View.VISIBLE, featured.getVisibility());
		// The results list is hidden while the featured terms show, so shown() reports 0 here.
		assertEquals(0, shown());
		assertEquals("kitchen wars", featured.getAdapter().getItem(1));

		// Taps position 1, the same item whose text "kitchen wars" was just read.
		featured.performItemClick(null, 1, 1);
		answered();
		assertEquals("kitchen wars", field().getText().toString());
		assertEquals(View.GONE, featured.getVisibility());
		assertEquals(2, shown());
		assertEquals("Kitchen Wars: Pie Night", title(0));
	}

	@Test
	public void typedTextDropsDownSuggestionsAndAChosenOneIsSearched() throws Exception {
		// A drop-down shows only in a visible window, and Robolectric marks windows visible on request.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// The property is cleared in finally, so later tests run without it even when open()
		// throws.
		try {
			open();
		} finally {
			System.clearProperty("robolectric.areWindowsMarkedVisible");
		}
		// The window and then the field take focus before any text is set.
		controller.windowFocusChanged(true);
		field().requestFocus();
		field().setText("kit");
		waitFor(() -> field().isPopupShowing());
		// Three suggestions come for "kit", and the one at position 1 is a full video title rather
		// than a featured term.
		assertEquals(3, field().getAdapter().getCount());
		assertEquals("Kitchen Wars: Pie Night", field().getAdapter().getItem(1));

		field().setListSelection(1);
		// Completing on selection 1 puts that title into the field and searches it, so the
		// query_string sent is the whole title and not "kit".
		field().performCompletion();
		followSearch();
		assertEquals("Kitchen Wars: Pie Night", server.lastCalls.get("/video_search").param("query_string"));
		assertEquals(1, shown());
		assertEquals("Kitchen Wars: Pie Night", title(0));
	}

	@Test
	public void aSearchShowsItsResultsTheirCountAndTheWaysToRefineIt() throws Exception {
		open();
		// For an empty query search() does not follow up, and the assertNull shows that the search
		// key started no activity.
		search("");
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The misspelled "harbr" returns rows, and the status line offers the spelling the server
		// suggests.
		search("harbr");
		assertEquals("Did you mean harbor", text(screen, R.id.tv_search_status));
		View row = row(0);
		assertEquals("Harbor Lights: The Storm", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("42:10", ((TextView) row.findViewById(R.id.tv_clip_element_display_length)).getText().toString());
		assertEquals("1,520 views", ((TextView) row.findViewById(R.id.tv_no_of_likes)).getText().toString());
		assertEquals("Channel Nine", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
		// The season text and the episode text are joined and compared as one string, spacing
		// included.
		assertEquals("Season 1 |Ep.  1 ", ((TextView) row.findViewById(R.id.tvSeasons)).getText().toString()
				+ ((TextView) row.findViewById(R.id.tvEpisodes)).getText());

		// Tapping the status line searches the suggested spelling, so the next query_string the
		// server receives is "harbor".
		screen.findViewById(R.id.tv_search_status_layout).performClick();
		answered();
		assertEquals("harbor", server.lastCalls.get("/video_search").param("query_string"));
		assertEquals("See latest Harbor Lights full episodes", text(screen, R.id.tv_search_status));
		assertEquals(2, shown());
		// With 2 results, row(2) returns the footer's text; tapping it brings a third row and
		// hides the footer.
		View footer = row(2);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		answered();
		assertEquals(3, shown());
		assertEquals("Harbor Lights: Behind the Scenes", title(2));
		assertEquals(View.GONE, footer.getVisibility());

		// The second tap on the status line refines by show 42, and the line then shows the match
		// count; performClick returns false because the line no longer has a click listener.
		screen.findViewById(R.id.tv_search_status_layout).performClick();
		answered();
		assertEquals("42", server.lastCalls.get("/video_search").param("refinement_shows"));
		assertEquals("2 Matches", text(screen, R.id.tv_search_status));
		assertEquals("Harbor Lights: The Keeper", title(0));
		assertFalse(screen.findViewById(R.id.tv_search_status_layout).performClick());

		// A fresh misspelled search resets the status line, so "0" and the dead line below come
		// from the nonsense query alone.
		search("harbr");
		search("qqqqqqqqqq");
		assertEquals("0", text(screen, R.id.tv_search_status));
		assertFalse(screen.findViewById(R.id.tv_search_status_layout).performClick());
	}

	@Test
	public void aSearchPendingWhenTheScreenOpensKeepsItsResultsOverTheFeaturedTerms() throws Exception {
		// With the search flag set and a query_string extra, the screen opens with a search
		// already pending, and its results win over the featured list that loads too.
		DataManager.getInstance().setSearchBtnPressed(true);
		Intent intent = new Intent().setClassName("com.melrilia.activity", "com.melrilia.activity.SearchScreen").putExtra("query_string", "harbor");
		controller = Robolectric.buildActivity(SearchScreen.class, intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup();
		screen = controller.get();
		// The same wait as open(), so the results are checked only after the featured terms would
		// have arrived.
		waitFor(() -> ((ListView) screen.findViewById(R.id.lv_suggested_list)).getAdapter() != null);
		assertEquals(2, shown());
		assertEquals(View.GONE, screen.findViewById(R.id.lv_suggested_list).getVisibility());
	}

	@Test
	public void theFilterPanelSetsTheNextSearchsFiltersAndAllClearsThem() throws Exception {
		open();
		search("harbor");
		// btn_filter opens the panel, and each following tap chooses one filter; the second child
		// of l_filter_all_free chooses free.
		screen.findViewById(R.id.btn_filter).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.l_filter).getVisibility());
		screen.findViewById(R.id.btn_filter_season).performClick();
		screen.findViewById(R.id.btn_filter_duration_long).performClick();
		screen.findViewById(R.id.btn_filter_full_episodes).performClick();
		screen.findViewById(R.id.btn_filter_this_week).performClick();
		((ViewGroup) screen.findViewById(R.id.l_filter_all_free)).getChildAt(1).performClick();
		// A second search of the same query sends the chosen filters and closes the panel.
		search("harbor");
		assertEquals(View.GONE, screen.findViewById(R.id.l_filter).getVisibility());
		// The params of the last /video_search call map the taps: season gives sort, long gives
		// duration, full episodes gives content type "4", this week gives "week" and free gives
		// refinement_providers.
		Map<String, String> sent = server.lastCalls.get("/video_search").params;
		assertEquals("season", sent.get("sort"));
		assertEquals("long", sent.get("duration"));
		assertEquals("4", sent.get("refinement_content_types"));
		assertEquals("week", sent.get("date"));
		assertEquals("free", sent.get("refinement_providers"));
		assertEquals(2, shown());
		assertEquals("Harbor Lights: The Keeper", title(0));

		screen.findViewById(R.id.btn_filter).performClick();
		((ViewGroup) screen.findViewById(R.id.l_filter_all_free)).getChildAt(0).performClick();
		// Child 0 of the all/free group clears the other filters, but the date chosen after it
		// still goes out, so only "today" is sent.
		screen.findViewById(R.id.btn_filter_today).performClick();
		search("harbor");
		sent = server.lastCalls.get("/video_search").params;
		assertEquals("today", sent.get("date"));
		// The four cleared filters must be absent from the request, not merely empty.
		assertFalse(sent.containsKey("sort") || sent.containsKey("duration") || sent.containsKey("refinement_content_types")
				|| sent.containsKey("refinement_providers"));
		assertEquals(1, shown());
		assertEquals("Harbor Lights: Behind the Scenes", title(0));
	}

	@Test
	public void aResultOpensItsDetailAndItsLikeButtonLikes() throws Exception {
		open();
		search("harbor");
		// Row 1 is video 102, and its upper row opens that video's detail screen.
		View row = row(1);
		row.findViewById(R.id.l_upper_row).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoDetailScreenImpl.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("current_video_detail_id"));


		// The like button toggles: the text becomes "Liked" once the server has recorded the like
		// for user 1 under the signed-in token, and a second click empties the text and removes
		// the like.
		TextView like = (TextView) row.findViewById(R.id.btn_like);
		like.performClick();
		waitFor(() -> "Liked".equals(like.getText().toString()));
		assertEquals(SIGNED_IN, server.lastCalls.get("/user/like").param("fb_access_token"));
		assertTrue(server.catalogue.has(server.catalogue.user("1"), "liked", "102"));
		like.performClick();
		waitFor(() -> like.getText().length() == 0);
		assertFalse(server.catalogue.has(server.catalogue.user("1"), "liked", "102"));
	}

	@Test
	public void resultRowsLoadTheirThumbnailsAndSourceIcons() throws Exception {
		open();
		search("kitchen");
		View row = row(0);
		ImageView thumb = (ImageView) row.findViewById(R.id.iv_thumb);
		ImageView sourceIcon = (ImageView) row.findViewById(R.id.iv_src);
		// The wait ends only when the source icon is set and the thumbnail no longer shows the
		// placeholder drawable.
		waitFor(() -> sourceIcon.getDrawable() != null
				&& shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.img_placeholder);
	}

	@Test
	public void backClosesTheFilterPanelThenReturnsToFeaturedTermsThenLeaves() throws Exception {
		open();
		search("harbor");
		screen.findViewById(R.id.btn_filter).performClick();
		// The first back press only closes the filter panel and keeps the 2 results.
		screen.onBackPressed();
		assertEquals(View.GONE, screen.findViewById(R.id.l_filter).getVisibility());
		assertEquals(2, shown());

		// The second back press hides the results, shows the featured terms again and empties
		// DataManager's search list, yet the screen stays open; only the third press finishes it.
		screen.onBackPressed();
		assertEquals(0, shown());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_suggested_list).getVisibility());
		assertEquals("Featured searches", text(screen, R.id.tv_featured_status));
		assertEquals(0, DataManager.getInstance().getSearchClipsList().size());
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sortsTheFreeFilterAndDatesGiveTheRowsTheCatalogueImplies() throws Exception {
		// A new query clears the filters, so each is chosen for the query's second search.
		open();
		search("harbor");
		screen.findViewById(R.id.btn_filter).performClick();
		screen.findViewById(R.id.btn_filter_newest).performClick();
		search("harbor");
		// Newest first puts Behind the Scenes at the top, and its date text reads " | 0days ago".
		assertEquals("Harbor Lights: Behind the Scenes", title(0));
		assertEquals(" | 0days ago", ((TextView) row(0).findViewById(R.id.tvDateAdded)).getText().toString());

		search("night");
		assertEquals("Kitchen Wars: Pie Night", title(0));
		screen.findViewById(R.id.btn_filter).performClick();
		screen.findViewById(R.id.btn_filter_popularity).performClick();
		((ViewGroup) screen.findViewById(R.id.l_filter_all_free)).getChildAt(1).performClick();
		search("night");
		// Popularity together with free puts Magic Hour first for "night".
		assertEquals("Magic Hour: Night 12", title(0));

		// Magic Hour came last month.
		screen.findViewById(R.id.btn_filter).performClick();
		screen.findViewById(R.id.btn_filter_today).performClick();
		search("night");
		// The today filter leaves no rows for "night".
		assertEquals(0, shown());
	}

	@Test
	public void aSearchWithNoNetworkLeavesAndTrendsThenShowsItsRowsOnce() throws Exception {
		open();
		ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With both network types removed the screen sees no connection; the search key then
		// starts an activity that is handed back through newIntent, after which the screen is
		// finishing.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		field().setText("harbor");
		field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		controller.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
		assertTrue(screen.isFinishing());

		// The network comes back before TrendingScreen is built, and that screen is then stopped
		// and restarted so that it loads twice.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		ActivityController<TrendingScreen> trends = Robolectric.buildActivity(TrendingScreen.class,
				new Intent().setClassName("com.melrilia.activity", TrendingScreen.class.getName())).setup();
		waitFor(() -> !trends.get().getProgressDialog().isShowing());
		trends.pause().stop().restart().resume();
		waitFor(() -> !trends.get().getProgressDialog().isShowing());
		// Two trending rows after the second load mean the reload replaced the first load's rows
		// rather than adding to them.
		assertEquals(2, DataManager.getInstance().getTrending().size());
	}

	@Test
	public void aSearchTheServerDoesNotAnswerSaysItCouldNotComplete() throws Exception {
		open();
		// With the server stopped the search fails, and the screen starts FBLoginPage carrying the
		// failure message.
		server.stop();
		try {
			search("harbor");
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(FBLoginPage.class.getName(), next.getComponent().getClassName());
			assertEquals("Could not complete the request.", next.getStringExtra("message"));
		} finally {
			// A new server is started and assigned to the field so that later code talks to a
			// running server.
			server = StandInServer.start();
		}
	}

	/** As the nav bar's Search tab starts it, once its featured terms have come. */
	private void open() throws Exception {
		Intent intent = new Intent();
		intent.setClassName("com.melrilia.activity", "com.melrilia.activity.SearchScreen");
		// FLAG_ACTIVITY_REORDER_TO_FRONT is the flag the Search tab sets.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		controller = Robolectric.buildActivity(SearchScreen.class, intent).setup();
		screen = controller.get();
		waitFor(() -> ((ListView) screen.findViewById(R.id.lv_suggested_list)).getAdapter() != null);
	}

	/** Types the query and presses the keyboard's search key. */
	private void search(String query) throws InterruptedException {
		field().setText(query);
		field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty query starts no activity, so followSearch would have no intent to pass on.
		if (query.length() > 0)
			followSearch();
	}

	/** The screen reopens itself with the query; Android hands the intent to the resumed instance. */
	private void followSearch() throws InterruptedException {
		// getNextStartedActivity consumes the intent, and newIntent between pause and resume
		// delivers it to the same screen.
		controller.pause().newIntent(shadowOf(screen).getNextStartedActivity()).resume();
		answered();
	}

	private AutoCompleteTextView field() {
		return (AutoCompleteTextView) screen.findViewById(R.id.ed_search_field);
	}

	/** Waits until the search that the last tap started has shown its answer. */
	private void answered() throws InterruptedException {
		// myWaitDialog is a field read directly from the screen.
		waitFor(() -> !screen.myWaitDialog.isShowing());
	}

	/** The result rows shown, the load-more footer aside. */
	private int shown() {
		ListView list = (ListView) screen.findViewById(R.id.lv_search_list);
		// A hidden list counts as 0 rows, and the footer is subtracted; for example 2 results plus
		// the footer give an adapter count of 3, so shown() returns 2.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() - list.getFooterViewsCount() : 0;
	}

	/** A result row, or the footer's text after the last one. */
	private View row(int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_search_list);
		View row = list.getAdapter().getView(position, null, list);
		// At or past shown() the view is the footer's wrapper, whose first child is the text; with
		// 2 results, row(2) returns that text.
		return position < shown() ? row : ((ViewGroup) row).getChildAt(0);
	}

	private String title(int position) {
		return ((TextView) row(position).findViewById(R.id.tv_title)).getText().toString();
	}
}
