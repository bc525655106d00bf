/*
 * Shows the detail page for one video: its description, stats, season and episode, outbound links,
 * like state, people, comments and related videos. onCreate either starts a detail fetch or, when
 * the intent asks to skip it, calls populateDataOnScreen directly. populateDataOnScreen reads the
 * chosen ClipListElement from dataManager and stores it in selectedVideoElement, which every click
 * handler and background task then depends on. Loading is chained: populateDataOnScreen starts
 * FetchComments, and FetchComments' onPostExecute starts LoadRelatedVideos, whose background work
 * adds related items in pages of ten. Tabs, the detail drawer and the share buttons only switch
 * views or open other screens.
 */
package com.melrilia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.beldelia.android.analytics.TTLogger;
import com.melrilia.android.async.FetchThumbnailAsync;
import com.melrilia.android.async.FetchVideoDetailAsync;
import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.Comment;
import com.melrilia.model.PersonObject;
import com.melrilia.model.Show;
import com.melrilia.request.ResultType;
import com.melrilia.utils.AppearenceObjectView;
import com.melrilia.utils.CommentsView;
import com.melrilia.utils.RelatedVideosListItemView;
import com.melrilia.utils.StringUtils;
import com.melrilia.utils.TextUtilities;
import com.melrilia.view.NavBar;

import java.util.ArrayList;
import java.util.HashMap;

@TTAnnotation.AnalyticPage(pageName = "VideoDetailScreen")
public class VideoDetailScreenImpl extends BaseScreen implements
		VideoDetailScreen {

	protected static final String TAG = VideoDetailScreenImpl.class
			.getSimpleName();

	/**
	 * Read from the intent extra "current_video_detail_id" in onCreate; it is used for analytics,
	 * comment fetching and share-screen extras, while related videos are keyed on
	 * selectedVideoElement's own video id.
	 */
	private String currentVideoId;

	private LoadRelatedVideos loadRelatedVideos;
	protected AlertDialog.Builder linksDialog;

	private LinearLayout layoutRelatedVideos;

	private LinearLayout layoutLiked;

	private FetchVideoDetailAsync loadVideoDetail;

	private TextView tvListFooter;

	private Button btnComments;

	private Button btnRelatedVideos;

	private LinearLayout layCommentsExt;

	private FrameLayout layRelatedVideosExt;

	private ImageButton imbDrawer;

	private RelativeLayout lClipDetail;

	private Button imbLike;

	private TextView tvTitle;

	/**
	 * Null until populateDataOnScreen runs; the like handler, thumbnail, show-page and
	 * drawer-related code, and both background tasks read it, so they assume the screen has
	 * already been populated.
	 */
	private ClipListElement selectedVideoElement;

	@Override
	public String getCurrentVideoId() {
		return this.currentVideoId;
	}

	/**
	 * Returns the activity itself so code that only sees the VideoDetailScreen interface can reach
	 * the Android context.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_detail_screen);
		// Keeps the soft keyboard hidden when the screen opens, even though it contains comment
		// views.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		currentVideoId = getIntent().getStringExtra("current_video_detail_id");
		imbLike = (Button) findViewById(R.id.btn_like_big);
		layoutLiked = (LinearLayout) findViewById(R.id.layout_liked);

		Logger.printMessage(TAG, "*** Current Video Id for Detail is : "
				+ currentVideoId, 11);

		NavBar navigationBar = (NavBar) findViewById(R.id.nav_bar);
		navigationBar.init(this);

		imbDrawer = (ImageButton) findViewById(R.id.imb_detail_drawer);
		// The drawer stays unclickable until populateDataOnScreen enables it, so the detail panel
		// cannot be opened before any data exists.
		imbDrawer.setClickable(false);

		btnComments = (Button) findViewById(R.id.btn_comments);
		btnRelatedVideos = (Button) findViewById(R.id.btn_related_videos);

		layCommentsExt = (LinearLayout) findViewById(R.id.l_comments_ext);
		layRelatedVideosExt = (FrameLayout) findViewById(R.id.l_related_videos_ext);
		// Fires the related-videos tab's click handling before data arrives, so the screen starts
		// with that tab's styling and container shown.
		btnRelatedVideos.performClick();
		// Must come after all the fields above are looked up, because the skip path calls
		// populateDataOnScreen synchronously, and that method uses imbDrawer and layoutLiked.
		makeFetchVideoDetailRequest();

		HorizontalScrollView hScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		hScroll.setHorizontalScrollBarEnabled(false);
		hScroll.setVerticalScrollBarEnabled(false);
		HorizontalScrollView hScrollSecond = (HorizontalScrollView) findViewById(R.id.horizontal_scroll2);
		hScrollSecond.setHorizontalScrollBarEnabled(false);
		hScrollSecond.setVerticalScrollBarEnabled(false);
		HorizontalScrollView hScrollThird = (HorizontalScrollView) findViewById(R.id.horizontal_scroll3);
		hScrollThird.setHorizontalScrollBarEnabled(false);
		hScrollThird.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void onClickLikeBtnBig(View v) {
		// the button reads "Liked" when the show is already liked
		boolean isLiked = false;
		// Any label of three or more characters counts as liked; populateDataOnScreen only ever
		// sets "Liked" or an empty string, so that difference alone decides the flag.
		if (!TextUtils.isEmpty(imbLike.getText().toString())
				&& imbLike.getText().toString().length() >= 3) {
			isLiked = true;
		}
		// The bundle carries the video id, the current like state and any non-empty show id,
		// season and episode; it rides on the button's tag so the base-class handler can read it
		// from the view it receives.
		Bundle tagBundle = new Bundle();
		Show s = selectedVideoElement.getShow();
		tagBundle.putString("video_id", currentVideoId);
		tagBundle.putBoolean("liked", isLiked);
		if (s != null) {
			if (!TextUtils.isEmpty(s.getShowId())) {
				tagBundle.putString("show_id", s.getShowId());
			}
			if (!TextUtils.isEmpty(s.getSeason())) {
				tagBundle.putString("season", s.getSeason());
			}
			if (!TextUtils.isEmpty(s.getEpisode())) {
				tagBundle.putString("episode", s.getEpisode());
			}

		}
		imbLike.setTag(tagBundle);
		super.onClickLikeBtnBig(imbLike);
	}

	@Override
	protected void makeFetchVideoDetailRequest() {
		// skip the video detail request when the caller asks for it
		boolean skipVideoLookup = getIntent().getBooleanExtra(
				"skipVideoLookup", false);
		// On the skip path the data already in dataManager is reused, so the screen is filled
		// immediately without any network request.
		if (skipVideoLookup) {
			populateDataOnScreen();
		} else {
			// The anonymous subclass only supplies the request call; the async base class runs it
			// with the bundle it builds.
			loadVideoDetail = new FetchVideoDetailAsync(this) {
				@Override
				protected Byte executeRequest(Bundle b) {
					return getRequestProcessor().fetchVideoDetail(b);
				}

			};
			loadVideoDetail.execute();
		}

	}

	@Override
	public void populateDataOnScreen() {

		// The local variable shadows the field on purpose and is copied into it right away, so
		// later methods and click handlers see the same element.
		ClipListElement selectedVideoElement = dataManager
				.getElementForVideoDetail();
		this.selectedVideoElement = selectedVideoElement;
		Show showInformation = selectedVideoElement.getShow();

		if (selectedVideoElement.getDescription() != null
				&& selectedVideoElement.getDescription().length() > 0) {
			TextView tvDescription = (TextView) findViewById(R.id.tv_description);

			// The "&&" markers surround the label so setSpanBetweenTokens can apply the smaller,
			// bold, white style to "Description: " alone; for the description "Pilot" the input is
			// "&&Description: &&Pilot".
			CharSequence sequenceToDiplay = DESCRIPTION
					+ selectedVideoElement.getDescription();
			sequenceToDiplay = StringUtils.setSpanBetweenTokens(
					sequenceToDiplay, "&&", new RelativeSizeSpan(0.9f),
					new StyleSpan(Typeface.BOLD),
					new ForegroundColorSpan(Color.WHITE));
			tvDescription.setText(sequenceToDiplay);
		}

		String displayLength = selectedVideoElement.getDisplayLength();
		String viewCount = selectedVideoElement.getViewCount();

		String addedDate = selectedVideoElement.getDateAddedDisplay();

		int likesCnt = selectedVideoElement.getLikeCount();

		// Enabling the drawer here is what makes onClickDetailDrawer reachable, since onCreate
		// left it unclickable.
		imbDrawer.setEnabled(true);
		imbDrawer.setClickable(true);

		FetchThumbnailAsync fetchThumbnailAsync = new FetchThumbnailAsync(
				(ImageView) findViewById(R.id.iv_thumbnail),
				selectedVideoElement.getThumbnailUrl());
		fetchThumbnailAsync.execute();

		// The play icon appears only when there is a playable id, which matches the condition
		// onClickThumbnail checks before opening the player.
		if (selectedVideoElement.getPlayableVideoId() != null) {
			View playButton = findViewById(R.id.iv_play);
			playButton.setVisibility(View.VISIBLE);
		}

		// The title is fitted to a single line using the view's own Paint and a width argument of
		// 400.
		tvTitle = (TextView) findViewById(R.id.tv_title);
		Paint aFont = tvTitle.getPaint();
		tvTitle.setText(StringUtils.stringMappingSingleLine(aFont,
				selectedVideoElement.getTitle(), 400));

		TextView tvLikes = (TextView) findViewById(R.id.tv_likes);
		TextView viewCountTv = (TextView) findViewById(R.id.tv_views);
		TextView tvDisplayLength = (TextView) findViewById(R.id.tv_display_length);
		TextView tvSeason = (TextView) findViewById(R.id.tv_season);
		TextView tvEpisode = (TextView) findViewById(R.id.tv_episode);

		// A zero or negative like count hides the whole liked row instead of showing "0 likes".
		if (likesCnt > 0) {
			tvLikes.setText(TextUtilities.usNumberFormat(likesCnt) + " likes");
			layoutLiked.setVisibility(View.VISIBLE);
		} else {
			layoutLiked.setVisibility(View.GONE);
		}

		// Empty view counts are skipped; a count of "0" also leaves the view text as it is.
		if (!TextUtils.isEmpty(viewCount)
				&& Integer.parseInt(viewCount) > 0) {
			viewCountTv.setText(TextUtilities.usNumberFormat(viewCount)
					+ " views");
		}

		// Season, episode, length, outbound links and the show-page button are only filled when
		// the element has a show with a non-empty show id.
		if (showInformation != null && !TextUtils.isEmpty(showInformation.getShowId())) {
			
			String season = showInformation.getSeason();
			String episode = showInformation.getEpisode();

			Log.v(TAG, "Season:" + season + " episode: " + episode
					+ " addedData:" + addedDate + " length:" + displayLength);
			if (!TextUtils.isEmpty(season)) {
				tvSeason.setText("Season " + season);
			}

			if (!TextUtils.isEmpty(episode)) {
				tvEpisode.setText(" :Ep. " + episode);
			}

			// The added date takes the season slot only when both season and episode are empty;
			// with season "2" and episode "5" the views read "Season 2" and " :Ep. 5" and the date
			// is not shown.
			if (TextUtils.isEmpty(season) && TextUtils.isEmpty(episode)
					&& !TextUtils.isEmpty(addedDate)) {
				tvSeason.setText(addedDate);
			}

			// The "|" separator is added only when the season view already has text; for example
			// season "2" and length "22:10" give "Season 2" followed by "|22:10", while an empty
			// season view gives just "22:10".
			if (!TextUtils.isEmpty(displayLength)) {
				if (!TextUtils.isEmpty(tvSeason.getText().toString())) {
					tvDisplayLength.setText("|" + displayLength);
				} else {
					tvDisplayLength.setText(displayLength);
				}
			}

			// The "more on web" container is revealed by the first link button that becomes
			// visible; later links find it already visible and leave it unchanged.
			FrameLayout lOnWeb = (FrameLayout) findViewById(R.id.l_more_on_web);

			if (showInformation.getLinkAmazon() != null) {

				Button btnAmazon = (Button) findViewById(R.id.btn_amazon);

				// A link is shown only if it starts with "http"; the value is stored in the
				// button's tag so a shared click handler can read the target. This first check
				// does not trim the value, while the four below do.
				if (showInformation.getLinkAmazon().startsWith("http")) {
					btnAmazon.setTag(showInformation.getLinkAmazon());
					btnAmazon.setVisibility(View.VISIBLE);
					if (lOnWeb.getVisibility() == View.GONE) {
						lOnWeb.setVisibility(View.VISIBLE);
					}
				} else {
					btnAmazon.setVisibility(View.GONE);
				}
			}

			if (showInformation.getLinkWiki() != null) {

				Button btnWiki = (Button) findViewById(R.id.btn_wiki);

				// Leading spaces are trimmed before the check, but the untrimmed string is what
				// goes into the tag.
				if (showInformation.getLinkWiki().trim().startsWith("http")) {
					btnWiki.setTag(showInformation.getLinkWiki());
					btnWiki.setVisibility(View.VISIBLE);
					if (lOnWeb.getVisibility() == View.GONE) {
						lOnWeb.setVisibility(View.VISIBLE);
					}
				} else {
					btnWiki.setVisibility(View.GONE);
				}
			}

			if (showInformation.getLinkNetflix() != null) {

				Button btnNetflix = (Button) findViewById(R.id.btn_netflix);

				if (showInformation.getLinkNetflix().trim().startsWith("http")) {

					btnNetflix.setTag(showInformation.getLinkNetflix());
					btnNetflix.setVisibility(View.VISIBLE);
					if (lOnWeb.getVisibility() == View.GONE) {
						lOnWeb.setVisibility(View.VISIBLE);
					}
				} else {
					btnNetflix.setVisibility(View.GONE);

				}
			}

			if (showInformation.getLinkITunes() != null) {

				Button btnITunes = (Button) findViewById(R.id.btn_itunes);

				if (showInformation.getLinkITunes().trim().startsWith("http")) {

					btnITunes.setTag(showInformation.getLinkITunes());
					btnITunes.setVisibility(View.VISIBLE);
					if (lOnWeb.getVisibility() == View.GONE) {
						lOnWeb.setVisibility(View.VISIBLE);
					}
				} else {
					btnITunes.setVisibility(View.GONE);
				}
			}

			if (showInformation.getLinkImdb() != null) {

				Button btnImdb = (Button) findViewById(R.id.btn_imdb);

				if (showInformation.getLinkImdb().trim().startsWith("http")) {

					btnImdb.setTag(showInformation.getLinkImdb());
					btnImdb.setVisibility(View.VISIBLE);
					if (lOnWeb.getVisibility() == View.GONE) {
						lOnWeb.setVisibility(View.VISIBLE);
					}
				} else {
					btnImdb.setVisibility(View.GONE);
				}
			}

			Show s = selectedVideoElement.getShow();
			if (s != null && s.isLiked()) {
				imbLike.setBackgroundResource(R.drawable.selector_btn_fb_liked_154);
				imbLike.setText("Liked");
			} else {
				imbLike.setText("");
			}
			
			
			// The show-page button is shown only inside this branch, so elements without a show id
			// never display it.
			Button showPageBtn = (Button) findViewById(R.id.showPageBtn);
			showPageBtn.setVisibility(View.VISIBLE);
			
		}

		
		// Runs for every element, including those without a show id, and sets both the background
		// and the label; the label ("Liked" or empty) is what onClickLikeBtnBig later reads to
		// decide the current state.
		if (showInformation != null && showInformation.isLiked()) {
			// show is liked
			 imbLike.setBackgroundResource(R.drawable.selector_btn_fb_liked_154);
			 imbLike.setText("Liked");
			
		} else {
			imbLike.setBackgroundResource(R.drawable.selector_btn_fb_like_154);
			imbLike.setText("");
			
		}
		
		// Order matters: comment fetching is started here, and its completion in turn starts the
		// related-videos task.
		loadAppearencesImagesViews();
		FetchComments fetchComments = new FetchComments();
		fetchComments.execute();
		loadFriendsWatchedViews();

	}

	/**
	 * Fills two rows of person views, appearances into l_related_people and cast into l_cast,
	 * inside one shared container that is shown if either list has entries and hidden when both
	 * are empty.
	 */
	private void loadAppearencesImagesViews() {
		boolean isAppearenceImagesPresent = false;
		ImageView ivCastDivider = (ImageView) findViewById(R.id.iv_cast_divider);
		Show showInfo = selectedVideoElement.getShow();
		// A missing show is treated like an empty list, so the container ends up hidden instead of
		// failing.
		ArrayList<PersonObject> personsInVideo = showInfo != null ? showInfo
				.getAppearences() : null;
		int totalImages = 0;
		if (personsInVideo != null && personsInVideo.size() > 0) {
			
			Logger.debug(TAG, "**** Appearances count : "+personsInVideo.size());
			totalImages += personsInVideo.size();
			FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_appearences_ext);
			lAppearencesExt.setVisibility(View.VISIBLE);
			LinearLayout layoutAppearences = (LinearLayout) findViewById(R.id.l_related_people);

			for (int i = 0; i < personsInVideo.size(); i++) {

				AppearenceObjectView view = new AppearenceObjectView(this, true,
						personsInVideo.get(i));
				view.setClickable(true);
				final String id = personsInVideo.get(i).getId();
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VideoDetailScreenImpl.this,
								Appearance.class);
						intent.putExtra("type", "Person");
						intent.putExtra("entity_id", id);
						startActivity(intent);						
					}
				});
				layoutAppearences.addView(view);
				isAppearenceImagesPresent = true;

			}
		} else {
			// The cast divider is hidden as soon as either list is empty, so it only shows when
			// both appearances and cast are present.
			ivCastDivider.setVisibility(View.GONE);
		}

		// The same local is reused for the cast list; the divider and container rules apply to it
		// exactly as to appearances.
		personsInVideo = showInfo != null ? showInfo.getPersonsList() : null;
		if (personsInVideo != null && personsInVideo.size() > 0) {
			
			Logger.debug(TAG, "**** Cast count : "+personsInVideo.size());
			totalImages += personsInVideo.size();
			FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_appearences_ext);
			lAppearencesExt.setVisibility(View.VISIBLE);
			LinearLayout layoutAppearences = (LinearLayout) findViewById(R.id.l_cast);
			for (int i = 0; i < personsInVideo.size(); i++) {

				AppearenceObjectView view = new AppearenceObjectView(this, true,
						personsInVideo.get(i));
				view.setClickable(true);
				final String id = personsInVideo.get(i).getId();
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(VideoDetailScreenImpl.this,
								Appearance.class);
						intent.putExtra("type", "Person");
						intent.putExtra("entity_id", id);
						startActivity(intent);						
					}
				});

				layoutAppearences.addView(view);
				isAppearenceImagesPresent = true;

			}
		} else {
			ivCastDivider.setVisibility(View.GONE);
		}

		// The flag is set only when at least one person view was added, so an element with neither
		// list hides the whole container.
		if (!isAppearenceImagesPresent) {
			FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_appearences_ext);
			lAppearencesExt.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the "people who watched or liked this" header and a row of friend views; clicking a
	 * friend opens MyProfileScreen with that friend's id in "user_id".
	 */
	private void loadFriendsWatchedViews() {
		boolean isWatchedByFriend = false;
		Show showInfo = selectedVideoElement.getShow();

		if (showInfo != null) {
			ArrayList<PersonObject> personsInVideo = showInfo
					.getFriendsWhoWatched();
			int totalImages = 0;

			TextView tvAppearencesHeader = (TextView) findViewById(R.id.tv_people_watched);

			if (personsInVideo != null && personsInVideo.size() > 0) {
				totalImages += personsInVideo.size();

				FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_people_watched_ext);
				lAppearencesExt.setVisibility(View.VISIBLE);

				StringBuilder builder = new StringBuilder();

				// With 2 friends, a total of 5 and a watched list, the builder yields "&&2
				// &&friends & ##3## others watched this"; the && pair and the ## pair are styled
				// in the two span passes below.
				if (showInfo.getFriendsWhoWatchedCount() > 0) {

					builder.append("&&");
					builder.append(showInfo.getFriendsWhoWatchedCount() + " &&");
					builder.append("friend");

					if (showInfo.getFriendsWhoWatchedCount() > 1) {
						builder.append("s");
					}

					// The other-people count is the total minus friends and is only added when
					// positive, so totals not above the friend count print no "others" part.
					int othersCount = showInfo.getWatchedCount()
							- showInfo.getFriendsWhoWatchedCount();
					if (othersCount > 0) {
						builder.append(" & ##" + othersCount + "## other"
								+ ((othersCount > 1) ? "s" : ""));
					}

					String likeOrWatch = showInfo.isLikesList() ? " like"
							: " watched";

					builder.append(likeOrWatch + " this");
				} else {
					// With no friend count the whole total is shown instead; a total of 1 reads
					// "person", anything else "people".
					builder.append("&&" + showInfo.getWatchedCount() + "&&"
							+ ((showInfo.getWatchedCount() > 1) ? " people "
									: " person ")
							+ (showInfo.isLikesList() ? "like" : "watched")
							+ " this");

				}

				CharSequence sequenceToDiplay = builder.toString();
				sequenceToDiplay = StringUtils.setSpanBetweenTokens(
						sequenceToDiplay, "&&", new RelativeSizeSpan(0.9f),
						new StyleSpan(Typeface.BOLD),
						new ForegroundColorSpan(Color.WHITE));

				// The second pass styles the "##" marked other-people count, which the first "&&"
				// pass leaves alone.
				sequenceToDiplay = StringUtils.setSpanBetweenTokens(
						sequenceToDiplay, "##", new RelativeSizeSpan(0.9f),
						new StyleSpan(Typeface.BOLD),
						new ForegroundColorSpan(Color.WHITE));

				tvAppearencesHeader.setText(sequenceToDiplay);

				LinearLayout layoutAppearences = (LinearLayout) findViewById(R.id.people_watched);
				for (int i = 0; i < personsInVideo.size(); i++) {

				
					Log.d("fix","imageUrl=>"+personsInVideo.get(i).getImageUrl());
				
					AppearenceObjectView view = new AppearenceObjectView(this,false,
							personsInVideo.get(i));
					
					final String id = personsInVideo.get(i).getId();
					view.setClickable(true);
				
					view.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(VideoDetailScreenImpl.this,
									MyProfileScreen.class);							
							intent.putExtra("user_id", id);
							startActivity(intent);						
						}
					});

					layoutAppearences.addView(view);
					isWatchedByFriend = true;

				}
			}

			// Without any friend views the header is cleared, while its container keeps whatever
			// visibility the layout gave it.
			if (!isWatchedByFriend) {
				tvAppearencesHeader.setText("");
			}

		}

	}

	/**
	 * Opens the show's page through moveToScreen using the relative activity name "." plus the
	 * Appearance class name and type "TV Show"; without a show id it only shows a toast.
	 */
	public void onClickShowPage(View v) {
		if(selectedVideoElement.getShow() != null  && selectedVideoElement.getShow().getShowId() != null) {
			Bundle bundle = new Bundle();
			bundle.putString("entity_id", selectedVideoElement.getShow().getShowId());
			bundle.putString("type", "TV Show");
			moveToScreen(this, "."+Appearance.class.getSimpleName(), bundle, false, false);
		} else {
			Toast.makeText(this, "Show id not present.", Toast.LENGTH_SHORT).show();
			
		}
		
	}


	/**
	 * Opens the playable video in whatever app handles ACTION_VIEW for the built URL, then logs
	 * the click with the URL and the current video id. Does nothing if there is no playable id.
	 */
	public void onClickThumbnail(View thumbView) {
		if (selectedVideoElement.getPlayableVideoId() != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String url = "http://m.melrilia.com/embed/video/"
					+ selectedVideoElement.getPlayableVideoId();
			intent.setData(Uri.parse(url));
			startActivity(intent);

			HashMap<String, String> data = new HashMap<String, String>();
			data.put("btn_clicked", "play_video");
			data.put("video_url", url);
			data.put("video_id", currentVideoId);
			TTLogger.logEvent("click", data);
		}
	}

	/**
	 * The two tab handlers are mirror images: each marks its own button selected, the other
	 * unselected, and shows exactly one of the two containers.
	 */
	public void onClickCommentsBtn(View v) {

		FlurryAgent.onEvent("Video Details - User clicked comments tab");
		btnComments.setBackgroundResource(R.drawable.tab_large_selected);
		btnRelatedVideos.setBackgroundResource(R.drawable.tab_large_unselected);
		layCommentsExt.setVisibility(View.VISIBLE);
		layRelatedVideosExt.setVisibility(View.GONE);

		TTLogger.logEvent("click", "tab_clicked", "comments");
	}

	public void onClickRelatedVideoBtn(View v) {

		FlurryAgent.onEvent("Video Details - User clicked related videos tab");
		btnComments.setBackgroundResource(R.drawable.tab_large_unselected);
		btnRelatedVideos.setBackgroundResource(R.drawable.tab_large_selected);
		layCommentsExt.setVisibility(View.GONE);
		layRelatedVideosExt.setVisibility(View.VISIBLE);

		TTLogger.logEvent("click", "tab_clicked", "related_videos");

	}

	/**
	 * Adds related videos from dataManager into l_related_videos, at most ten starting at
	 * startIndex, and adds a "load more" footer when asked and more items remain. It is called
	 * from LoadRelatedVideos' background thread and from the footer click on the UI thread.
	 */
	private void addRelatedVideosToLayout(int startIndex, boolean showFooter) {

		final int maxIndex = startIndex + 10;

		ArrayList<ClipListElement> relatedVideosList = dataManager
				.getrelatedClipsList();

		if (relatedVideosList != null && relatedVideosList.size() > 0) {

			int size = relatedVideosList.size();

			layoutRelatedVideos = (LinearLayout) findViewById(R.id.l_related_videos);
			// The loop end is capped at the list size; with 15 items and startIndex 10 it adds
			// indices 10 to 14, and with startIndex 0 it adds 0 to 9.
			int sizeToLoop = (size >= maxIndex) ? maxIndex : size;
			for (int i = startIndex; i < sizeToLoop; i++) {
				final RelatedVideosListItemView listItem = new RelatedVideosListItemView(
						getApplicationContext(), relatedVideosList.get(i), true);

				final String id = relatedVideosList.get(i).getVideoId();

				// Tapping a related item starts a new instance of this screen for that video id,
				// with the skip extra absent, so it always makes a fresh detail request.
				listItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(VideoDetailScreenImpl.this,
								VideoDetailScreenImpl.class);
						intent.putExtra("current_video_detail_id", id);
						startActivity(intent);

					}
				});
				// views are added on the UI thread since this may run in the background
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layoutRelatedVideos.addView(listItem);
					}
				});

			}
			// The footer appears only when more items exist past this page; with 25 items and
			// startIndex 0, 25 > 10 adds it, while the footer's own call passes false and never
			// adds another.
			if (showFooter && relatedVideosList.size() > maxIndex) {
				setListFooter();
			}

		}
	}

	/**
	 * Builds a centered "load more" text view in its own row and adds it to the related-videos
	 * list on the UI thread, since it may be created from the background task.
	 */
	private void setListFooter() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout footerLayout_find = new LinearLayout(this);

		footerLayout_find.setGravity(Gravity.CENTER);
		tvListFooter = new TextView(this);
		tvListFooter.setLayoutParams(params);
		tvListFooter.setHeight(90);
		tvListFooter.setTextColor(0x99999999);
		tvListFooter.setGravity(Gravity.CENTER);
		tvListFooter.setText(getString(R.string.load_more));
		tvListFooter.setTextSize(20);
		tvListFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Video Details - User clicked load more");

				Logger.printMessage(TAG,
						"**** List footer clicked. Going to make search request ***",
						11);

				// The next page is loaded only when dataManager's search clip list is non-null;
				// otherwise the footer stays visible and nothing is added.
				if (dataManager.getSearchClipsList() != null) {
					v.setVisibility(View.GONE);

					// The footer hides itself first, then the second page, indices 10 to 19, is
					// added without a new footer.
					addRelatedVideosToLayout(10, false);
				}
			}
		});
		footerLayout_find.addView(tvListFooter);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				footerLayout_find.setClickable(true);
				layoutRelatedVideos.addView(footerLayout_find);
			}
		});

	}

	/**
	 * Toggles the clip detail panel and keeps the drawer button's selected state in step; the
	 * panel is looked up once and cached in lClipDetail.
	 */
	public void onClickDetailDrawer(View v) {
		if (lClipDetail == null) {
			lClipDetail = (RelativeLayout) findViewById(R.id.l_clip_detail);
		}

		if (lClipDetail.getVisibility() == View.VISIBLE) {
			lClipDetail.setVisibility(View.GONE);
			imbDrawer.setSelected(false);
		} else {
			lClipDetail.setVisibility(View.VISIBLE);
			imbDrawer.setSelected(true);
		}

	}

	/**
	 * The three share handlers open ShareScreen with the current video id and skipVideoLookup
	 * true, so the next screen reuses the data already loaded; the Facebook and Twitter variants
	 * add a "redirect" extra naming the target.
	 */
	public void onClickCommentBtn(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("current_video_detail_id", currentVideoId);
		bundle.putBoolean("skipVideoLookup", true); // make skip
													// true

		moveToScreen(this, ".ShareScreen", bundle, false, false);
	}

	public void onClickFbBtn(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("current_video_detail_id", currentVideoId);
		bundle.putString("redirect", "facebook");
		bundle.putBoolean("skipVideoLookup", true);

		moveToScreen(this, ".ShareScreen", bundle, false, false);
	}

	public void onClickTwitterBtn(View v) {

		Bundle bundle = new Bundle();
		bundle.putString("current_video_detail_id", currentVideoId);
		bundle.putString("redirect", "twitter");
		bundle.putBoolean("skipVideoLookup", true);

		moveToScreen(this, ".ShareScreen", bundle, false, false);
	}

	/**
	 * Fetches related videos for selectedVideoElement and, when the result is 1, fills the first
	 * page directly from the background thread; only FetchComments starts it.
	 */
	class LoadRelatedVideos extends AsyncTask<Void, Void, Byte> {
		private Byte result = 0;

		@Override
		protected void onPreExecute() {
			// The list is emptied on the UI thread before the fetch, so old entries from an
			// earlier video cannot be rendered with the new results.
			dataManager.emptyRelatedVideosList();
			super.onPreExecute();
		}

		@Override
		protected Byte doInBackground(Void... arg0) {
			checkSingletonObjectsPresent();
			// Related videos are keyed on the selected element's own id, not on currentVideoId
			// taken from the intent.
			result = requestProcessor.fetchRelatedVideos(selectedVideoElement
					.getVideoId());
			if (result == ResultType.SUCCESS) {
				addRelatedVideosToLayout(0, true);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Byte resultob) {

			super.onPostExecute(resultob);
		}
	}

	/**
	 * Fetches the comments for currentVideoId, renders them on the UI thread, and then always
	 * starts the related-videos load, whatever the result.
	 */
	class FetchComments extends AsyncTask<Void, Void, Byte> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Byte doInBackground(Void... arg0) {
			checkSingletonObjectsPresent();
			// The shared comment list is cleared before the request, so comments from a previously
			// viewed video are not shown again.
			dataManager.getComments().clear();
			Bundle b = new Bundle();
			Logger.printMessage(TAG, "Fetching Comments",
					11);
			b.putString("method", "get");
			b.putString("video_id", currentVideoId);

			return requestProcessor.processComments(b).byteValue();
		}

		@Override
		protected void onPostExecute(Byte result) {
			// Only a result of 1 touches the comment views; for any other value the header keeps
			// its layout default, and the related-videos load below still runs.
			if (result == ResultType.SUCCESS) {
				LinearLayout layoutComments = (LinearLayout) findViewById(R.id.l_comments);
				TextView tvNoOfComments = (TextView) findViewById(R.id.tv_no_of_comments);

				ArrayList<Comment> comments = dataManager.getComments();
				if (comments != null && comments.size() > 0) {
					for (int i = 0; i < comments.size(); i++) {
						CommentsView view = new CommentsView(
								VideoDetailScreenImpl.this, comments.get(i));
						layoutComments.addView(view);
					}
					tvNoOfComments.setText(comments.size()
							+ " "
							+ TextUtilities.toProperWordTense(comments.size(),
									"Comment"));
				} else {
					tvNoOfComments.setText("Be the first to comment");
				}

			}

			// Starting the related-videos task here makes the two fetches run one after the other
			// instead of in parallel.
			loadRelatedVideos = new LoadRelatedVideos();
			loadRelatedVideos.execute();

			super.onPostExecute(result);
		}
	}

}
