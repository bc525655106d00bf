/*
 * Shows a detail screen for a show or a person identified by the "entity_id" extra. onCreate
 * starts LoadEntityInformation, which fetches the entity in the background and, on success, calls
 * populateDataOnScreen. That method fills the header, links, appearances and friends panels, then
 * starts FetchImage and FetchComments. FetchComments adds the first page of episodes and then
 * starts LoadRelatedVideos for the related-shows list. All of these read the shared selectedEnity
 * field, so it must be set by populateDataOnScreen before any of them runs. onStop frees the list
 * thumbnails and empties both lists and both strips, and onRestart runs the whole load again to
 * rebuild them.
 */
package com.melrilia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.logger.Logger;
import com.melrilia.model.ClipListElement;
import com.melrilia.model.PersonObject;
import com.melrilia.model.Show;
import com.melrilia.request.ResultType;
import com.melrilia.utils.AppearenceObjectView;
import com.melrilia.utils.NumberFormatter;
import com.melrilia.utils.RelatedVideosListItemView;
import com.melrilia.utils.StringUtils;
import com.melrilia.view.NavBar;

import java.net.URL;
import java.util.ArrayList;

/**
 * Marks the activity for the analytics library under the page name "ShowScreen", whatever the
 * class name.
 */
@TTAnnotation.AnalyticPage( pageName = "ShowScreen" )
public class ShowAppearenceScreen extends BaseScreen {

    protected static final String TAG     = ShowAppearenceScreen.class.getSimpleName();	

    /**
     * Kept in a field because onRestart replaces it with a fresh task; an AsyncTask instance can
     * only be executed once.
     */
    private LoadEntityInformation loadEntityInformation;
    private LoadRelatedVideos loadRelatedVideos;

    private ImageView ivThumbnail;
    private ImageView ivSourceIcon;
    private TextView tvTitle;
    private TextView tvListFooter;
    /**
     * Points at whichever list layout addRelatedVideosToLayout filled last, episodes or related
     * shows.
     */
    LinearLayout layout;

    protected AlertDialog.Builder linksDialog;
    /**
     * Entity taken from the data manager once loading succeeds. Every panel-filling method and
     * background task reads it, so none of them may run before populateDataOnScreen assigns it.
     */
    private ClipListElement selectedEnity;
    private Button imbLike;

    /**
     * Id from the launching intent's "entity_id" extra. It is used for the entity request, the
     * like bundle and the share screen.
     */
    private String currentEntityId;

    private RelativeLayout lClipDetail;

    /**
     * The label is wrapped in "&&" tokens so StringUtils.setSpanBetweenTokens can style that label
     * differently from the description text after it.
     */
    private final String DESCRIPTION = "&&Description: &&";
    private final String RELATED_SHOWS = "Related Shows";

    private Button          btnEpisodes;
    private Button          btnRelatedVideos;
    private LinearLayout    layCommentsExt;
    private FrameLayout     layRelatedVideosExt;

    private LinearLayout layoutRelatedVideos;
    private LinearLayout layoutEpisodes;
    private Button buttonLogin;
    /**
     * Every list item view added to either list is collected here so onStop can release their
     * thumbnail bitmaps.
     */
    ArrayList<RelatedVideosListItemView> rows = new ArrayList<RelatedVideosListItemView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.show_appearence_screen);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String type = getIntent().getStringExtra("type");

        Log.d(TAG, "type: " + type);

        // A person screen has no play overlay, and its second appearance header names related
        // people instead.
        if(type != null && type.equals("Person")) {
            findViewById(R.id.iv_play).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_appearance_header_second_text)).setText("Related people");
        }

        // getExtras() is called without a null check, so the launching intent must carry extras,
        // normally "entity_id".
        currentEntityId = this.getIntent().getExtras().getString("entity_id");
        imbLike = (Button) findViewById(R.id.imb_like);

        Logger.printMessage(TAG, "*** Current Entity Id for Entity info is : "+currentEntityId , 11);
        NavBar navigationBar = (NavBar) findViewById( R.id.nav_bar );
        navigationBar.init(this);

        btnEpisodes         = (Button)          findViewById(R.id.btn_episodes);
        btnRelatedVideos    = (Button)          findViewById(R.id.btn_related_videos);
        layCommentsExt      = (LinearLayout)    findViewById(R.id.l_comments_ext);
        layRelatedVideosExt = (FrameLayout)     findViewById(R.id.l_related_videos_ext);

        // Simulates a tap on the episodes tab so its click handling runs at start-up, before any
        // entity data is loaded.
        btnEpisodes.performClick();

        // Starts the chain of loading. Nothing else on the screen is filled until this task
        // succeeds.
        loadEntityInformation = new LoadEntityInformation();
        loadEntityInformation.execute();
        
        // All three horizontal strips scroll without showing scroll bars in either direction.
        HorizontalScrollView hScroll = (HorizontalScrollView)findViewById(R.id.horizontal_scroll);
        hScroll.setHorizontalScrollBarEnabled(false);
        hScroll.setVerticalScrollBarEnabled(false);
        
        HorizontalScrollView hScroll1 = (HorizontalScrollView)findViewById(R.id.horizontal_scroll1);
        hScroll1.setHorizontalScrollBarEnabled(false);
        hScroll1.setVerticalScrollBarEnabled(false);
        
        HorizontalScrollView hScroll2 = (HorizontalScrollView)findViewById(R.id.horizontal_scroll2);
        hScroll2.setHorizontalScrollBarEnabled(false);
        hScroll2.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onClickLikeBtnBig( View view ) {
        // Treats the current button text as the like state. Any text of three or more characters
        // counts as liked, such as "Liked" set in populateDataOnScreen, while empty or short text
        // counts as not liked.
        boolean liked = !TextUtils.isEmpty(imbLike.getText()) && imbLike.getText().toString().length() >= 3;

        Bundle bundle = new Bundle();
        bundle.putString( "card_id", currentEntityId );
        bundle.putBoolean( "liked", liked );
        // The superclass handler receives the entity id and the current like state through the
        // button's tag, so the tag has to be set before the call.
        imbLike.setTag( bundle );

        super.onClickLikeBtnBig( imbLike );

    }


    /**
     * Runs on the UI thread after a successful entity request, and fills every static part of the
     * screen from the data manager's element. It then starts the thumbnail fetch and the list
     * loading. A null show object means only the show-page button is hidden, and all show-specific
     * fields keep their layout defaults.
     */
    private void populateDataOnScreen() {

        selectedEnity = dataManager.getElementForEntityInfo();
        Show showInformation = selectedEnity .getShow();

        // Only non-person entities get the episodes tab. A person instead has the related tab
        // drawn as selected and locked, so it cannot be toggled.
        if(!selectedEnity.isPerson()) {
            btnEpisodes.setVisibility(View.VISIBLE);
        }
        else {
            btnRelatedVideos.setBackgroundResource(R.drawable.tab_large_selected);
            btnRelatedVideos.setEnabled(false);
            btnRelatedVideos.setClickable(false);
        }

        if (!TextUtils.isEmpty(selectedEnity.getDescription())) {
            TextView tvDescription = (TextView) findViewById(R.id.tv_description);
            CharSequence text = DESCRIPTION + selectedEnity.getDescription();
            // For example, a description "A drama." becomes "&&Description: &&A drama.", and the
            // text between the two tokens receives the 90% size, bold and white spans.
            text = StringUtils.setSpanBetweenTokens(text, "&&", new RelativeSizeSpan(.90f), new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(Color.WHITE));
            tvDescription.setText(text);
        }

        ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        ivSourceIcon = (ImageView) findViewById(R.id.iv_src);

        // Loads the thumbnail and source icon off the UI thread. It needs ivThumbnail and
        // ivSourceIcon, so it starts only after they are looked up.
        FetchImage fetchImage = new FetchImage();
        fetchImage.execute();


        tvTitle = (TextView) findViewById(R.id.tv_title);

        Paint aFont = tvTitle.getPaint();

        // Fits the title into a single line of 400 pixels, measured with the title view's own
        // paint.
        tvTitle.setText(StringUtils.stringMappingSingleLine(aFont, selectedEnity.getTitle(), 400));

        TextView tvLikes = (TextView) findViewById(R.id.tv_likes);
        TextView tvDisplayLength = (TextView) findViewById(R.id.tv_display_length);
        TextView viewCountTv = (TextView) findViewById(R.id.tv_views);
        TextView tvSeason = (TextView) findViewById(R.id.tv_season);
        TextView tvEpisode = (TextView) findViewById(R.id.tv_episode);


        // The check uses the element's like count, but the text shown comes from the show's like
        // total.
        if (showInformation != null && selectedEnity.getLikeCount()>0) {
            tvLikes.setText(NumberFormatter.format(showInformation.getLikes()) + " Like this");
        }
        // The view count is a string. It is trimmed and parsed, so text that is not a plain
        // integer makes parseInt throw NumberFormatException here. The text shown is the show's
        // watched count, not the parsed number.
        if (showInformation != null && !TextUtils.isEmpty(selectedEnity.getViewCount()) && Integer.parseInt(selectedEnity.getViewCount().trim()) > 0) {
            viewCountTv.setText(showInformation.getWatchedCount()  + " Watched");
        }

        if(showInformation != null) {
            if( !TextUtils.isEmpty(showInformation.getSeason()) )
                tvSeason.setText("Season: " + showInformation.getSeason().trim());

            if( !TextUtils.isEmpty(showInformation.getEpisode()) )
                tvEpisode.setText(" Ep. " + showInformation.getEpisode().trim());

            // The date added fills the season slot only when both season and episode are empty, so
            // it never overwrites them.
            if( TextUtils.isEmpty(showInformation.getSeason()) && TextUtils.isEmpty(showInformation.getEpisode()) && !TextUtils.isEmpty(selectedEnity.getDateAddedDisplay()))
                tvSeason.setText(selectedEnity.getDateAddedDisplay());


            if (!TextUtils.isEmpty(selectedEnity.getDisplayLength())) {
                // The length gets a "|" separator only if the season slot already holds text. For
                // example, season "2" gives "Season: 2" followed by "|42 min", while no season or
                // date gives just "42 min".
                if (!TextUtils.isEmpty(tvSeason.getText().toString())) {
                    tvDisplayLength.setText("|" + selectedEnity.getDisplayLength());
                } else {
                    tvDisplayLength.setText(selectedEnity.getDisplayLength());
                }
            }

            // The button text "Liked" set here is what onClickLikeBtnBig later reads back as the
            // liked state.
            if (showInformation.isLiked()) {
                imbLike.setBackgroundResource(R.drawable.selector_btn_fb_liked_154);
                imbLike.setText("Liked");
            }
            else {
                imbLike.setBackgroundResource(R.drawable.selector_btn_fb_like_154);
            }


            // The "more on web" frame is shown by the first link that starts with "http". Later
            // links only change their own buttons.
            FrameLayout lOnWeb = (FrameLayout)findViewById(R.id.l_more_on_web);

            if(showInformation.getLinkAmazon() != null) {
                Button btnAmazon = (Button) findViewById(R.id.btn_amazon);
                // Each link button stores its URL in its tag. Unlike the other links, the Amazon
                // link is checked without trimming, so leading spaces make it count as invalid and
                // hide the button.
                if (showInformation.getLinkAmazon().startsWith("http")) {
                    btnAmazon.setTag(showInformation.getLinkAmazon());
                    btnAmazon.setVisibility(View.VISIBLE);
                    if(lOnWeb.getVisibility() == View.GONE) lOnWeb.setVisibility(View.VISIBLE);
                }
                else {
                    btnAmazon.setVisibility(View.GONE);
                }
            }

            if(showInformation.getLinkWiki() != null) {
                Button btnWiki = (Button) findViewById(R.id.btn_wiki);
                if (showInformation.getLinkWiki().trim().startsWith("http")) {
                    btnWiki.setTag(showInformation.getLinkWiki());
                    btnWiki.setVisibility(View.VISIBLE);
                    if(lOnWeb.getVisibility() == View.GONE) lOnWeb.setVisibility(View.VISIBLE);
                }
                else {
                    btnWiki.setVisibility(View.GONE);
                }
            }

            if(showInformation.getLinkNetflix() != null) {
                Button btnNetflix = (Button) findViewById(R.id.btn_netflix);
                if (showInformation.getLinkNetflix().trim().startsWith("http")) {
                    btnNetflix.setTag(showInformation.getLinkNetflix());
                    btnNetflix.setVisibility(View.VISIBLE);
                    if(lOnWeb.getVisibility() == View.GONE) lOnWeb.setVisibility(View.VISIBLE);
                }
                else {
                    btnNetflix.setVisibility(View.GONE);
                }
            }

            if(showInformation.getLinkITunes() != null) {
                Button btnITunes = (Button) findViewById(R.id.btn_itunes);
                if (showInformation.getLinkITunes().trim().startsWith("http")) {
                    btnITunes.setTag(showInformation.getLinkITunes());
                    btnITunes.setVisibility(View.VISIBLE);
                    if(lOnWeb.getVisibility() == View.GONE) lOnWeb.setVisibility(View.VISIBLE);
                }
                else {
                    btnITunes.setVisibility(View.GONE);
                }
            }

            if(showInformation.getLinkImdb() != null) {
                Button btnImdb = (Button) findViewById(R.id.btn_imdb);
                if (showInformation.getLinkImdb().trim().startsWith("http")) {
                    btnImdb.setTag(showInformation.getLinkImdb());
                    btnImdb.setVisibility(View.VISIBLE);
                    if(lOnWeb.getVisibility() == View.GONE) lOnWeb.setVisibility(View.VISIBLE);
                }
                else {
                    btnImdb.setVisibility(View.GONE);
                }
            }
        }
        else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            Button showBtn = (Button) findViewById(R.id.showPageBtn);
            showBtn.setVisibility(View.INVISIBLE);
        }

        loadAppearencesImagesViews();

        // FetchComments fills the episodes list and then starts the related-shows load, so
        // episodes are always added first.
        FetchComments fetchComments = new FetchComments();
        fetchComments.execute();
        loadFriendsWatchedViews();
    }



    /**
     * Adds one tappable view per related entity to the appearances strip and shows that strip only
     * when the list is non-empty. The header text is set last: a person gets " Related
     * Celebrities", but an empty list overwrites any header with "No Appearances found.".
     */
    private void loadAppearencesImagesViews() {


        ArrayList<PersonObject> personsInVideo = selectedEnity.getRelatedEntities();

        TextView tvNoAppearencePresent = (TextView)findViewById(R.id.tv_appearance_header_second_text);
        boolean isAnyAppearancePresent = false;

        int totalImages = 0;

        if (personsInVideo != null && personsInVideo.size() > 0 ) {
            totalImages += personsInVideo.size();
            FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_appearences_ext);
            lAppearencesExt.setVisibility(View.VISIBLE);

            LinearLayout layoutAppearences = (LinearLayout) findViewById(R.id.l_related_people);

            for (int i = 0; i < personsInVideo.size(); i++) {
                AppearenceObjectView view = new AppearenceObjectView(this, true, personsInVideo.get(i));
                view.setClickable(true);

                // Copied into a final local so each click listener keeps the id of its own entry.
                final String id = personsInVideo.get(i).getId();

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens this same screen again as a person screen for the tapped entity,
                        // so screens can stack one per entity.
                        Intent intent = new Intent();
                        intent.setClass(ShowAppearenceScreen.this, ShowAppearenceScreen.class);
                        intent.putExtra("type", "Person");
                        intent.putExtra("entity_id" , id);
                        startActivity(intent);
                    }
                });

                layoutAppearences.addView(view);
                isAnyAppearancePresent = true;

            }
        }


        if(selectedEnity.isPerson()) {
            tvNoAppearencePresent.setText(" Related Celebrities");
        }

        if(!isAnyAppearancePresent) {
            tvNoAppearencePresent.setText("No Appearances found.");
        }
    }
    
    

    /**
     * Fills the "people who watched" strip only when the show exists and has a non-empty friends
     * list. It builds a summary line with "&&" and "##" token pairs so the counts can be styled,
     * and each friend view opens that user's profile.
     */
    private void loadFriendsWatchedViews() {

        Show showInfo = selectedEnity.getShow();
        if( showInfo != null) {

            TextView tvAppearencesHeader = (TextView)findViewById(R.id.tv_people_watched);
            ArrayList<PersonObject> friendsWhoWatched = showInfo.getFriendsWhoWatched();
            int totalImages = 0;
            if (friendsWhoWatched != null && friendsWhoWatched.size() > 0 ) {
                totalImages += friendsWhoWatched.size();
                FrameLayout lAppearencesExt = (FrameLayout) findViewById(R.id.l_people_watched_ext);
                lAppearencesExt.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                // Example: 2 friends and a watched count of 5 build "&&2 &&friends& ##3## others
                // watched this". With one friend and a watched count of 1, othersCount is 0 and
                // gives "&&1 &&friend watched this". The verb becomes " like" when the show
                // reports a likes list.
                if(showInfo.getFriendsWhoWatchedCount() > 0) {
                    builder.append("&&");
                    builder.append(showInfo.getFriendsWhoWatchedCount() + " &&");
                    builder.append("friend");
                    if(showInfo.getFriendsWhoWatchedCount() > 1)
                        builder.append("s");
                    int othersCount = (showInfo.getWatchedCount() - showInfo.getFriendsWhoWatchedCount());
                    if(othersCount > 0) {
                        builder.append("& ##");
                        builder.append(othersCount + "## other" + (othersCount > 1 ? "s" : ""));
                    }
                    builder.append((showInfo.isLikesList() ? " like" : " watched") + " this");
                }
                else {
                    // With no friend count, the total alone is used: a watched count of 1 gives
                    // "&&1&& person watched this", or "like this" for a person entity.
                    builder.append("&&"+showInfo.getWatchedCount()+ "&&" + (showInfo.getWatchedCount()>1 ? " people " : " person "));
                    if (selectedEnity.isPerson()) {
                        builder.append("like this");
                    } else {
                        builder.append("watched this");
                    }
                }

                // The two token kinds are styled one after the other, each pass applying the same
                // 90% bold white spans to the text between its token pair.
                CharSequence text = StringUtils.setSpanBetweenTokens(builder.toString(),"&&",new RelativeSizeSpan(.90f),new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(Color.WHITE));
                text = StringUtils.setSpanBetweenTokens(text,"##",new RelativeSizeSpan(.90f),new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(Color.WHITE));
                tvAppearencesHeader.setText(text);

                LinearLayout layoutAppearences = (LinearLayout) findViewById(R.id.people_watched);

                for (int i = 0; i < friendsWhoWatched.size(); i++) {
                    AppearenceObjectView view = new AppearenceObjectView(this, false, friendsWhoWatched.get(i));
                    final String id = friendsWhoWatched.get(i).getId();
                    view.setClickable(true);

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ShowAppearenceScreen.this, MyProfileScreen.class);
                            // Opens the friend's profile with the "user_id" extra, not this
                            // screen.
                            intent.putExtra("user_id", id);
                            startActivity(intent);
                        }
                    });

                    layoutAppearences.addView(view);

                }
            }
        }
    }

    
    /**
     * Shows the episodes panel (l_comments_ext) and hides the related-shows panel, swapping the
     * tab backgrounds to match.
     */
    public void onClickCommentsBtn( View view ) {
        btnEpisodes.setBackgroundResource         ( R.drawable.tab_large_selected      );
        btnRelatedVideos.setBackgroundResource    ( R.drawable.tab_large_unselected    );
        layCommentsExt.setVisibility              ( View.VISIBLE                       );
        layRelatedVideosExt.setVisibility         ( View.GONE                          );
    }


    /**
     * The mirror of onClickCommentsBtn: it selects the related tab, shows the related-shows panel
     * and hides the episodes panel.
     */
    public void onClickRelatedVideoBtn( View view ) {
        btnEpisodes.setBackgroundResource         ( R.drawable.tab_large_unselected    );
        btnRelatedVideos.setBackgroundResource    ( R.drawable.tab_large_selected      );
        layCommentsExt.setVisibility              ( View.GONE                          );
        layRelatedVideosExt.setVisibility         ( View.VISIBLE                       );
    }

    /**
     * Builds a "load more" footer for the related-shows list. It is only called when more than one
     * page exists. The view is attached through runOnUiThread because the first page is added from
     * LoadRelatedVideos.doInBackground.
     */
    private void setRelatedVideosListFooter() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout footerLayout_find = new LinearLayout(this);
        footerLayout_find.setGravity(Gravity.CENTER);
        tvListFooter = new TextView(this);
        tvListFooter.setLayoutParams(params);
        tvListFooter.setHeight(90);
        // The colour is ARGB, so 0x99 alpha gives a partly transparent grey text.
        tvListFooter.setTextColor(0x99999999);
        tvListFooter.setGravity(Gravity.CENTER);
        tvListFooter.setText(getString(R.string.load_more));
        tvListFooter.setTextSize(20);

        tvListFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Logger.printMessage(TAG, "**** List footer clicked. Going to make search request ***", 11);
                // A tap only works when the data manager's search clip list is non-null. The
                // footer then hides itself and loads the next page, items 10 to 19, without adding
                // another footer.
                if (dataManager.getSearchClipsList() != null) {
                    view.setVisibility(View.GONE);
                    // Passing false for isLoadMoreNeeded means at most 20 items, two pages, are
                    // ever listed through this footer.
                    addRelatedVideosToLayout(true, 10, false);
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
     * Same footer as setRelatedVideosListFooter, but it is attached to the episodes layout and its
     * tap loads the second page from video group 0.
     */
    private void setEpisodesListFooter() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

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
            public void onClick(final View view) {
                Logger.printMessage(TAG, "**** List footer clicked. Going to make search request ***", 11);
                if (dataManager.getSearchClipsList() != null) {
                    view.setVisibility(View.GONE);
                    addRelatedVideosToLayout(false, 10, false);
                }
            }
        });

        footerLayout_find.addView(tvListFooter);

        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                footerLayout_find.setClickable(true);               
                layoutEpisodes.addView(footerLayout_find);
            }
        });
    }

    /**
     * Adds one page of up to 10 items from a video group, starting at index start. Group 1 is used
     * for related shows and group 0 for episodes, so the entity must have both groups when related
     * shows are requested. Items are attached through runOnUiThread because this is also called
     * from a background task.
     */
    private void addRelatedVideosToLayout(boolean isRelatedShows, int start, boolean isLoadMoreNeeded) {
        ArrayList<ClipListElement> relatedVideosList;
        RelatedVideosListItemView listItem;
        int max = 10;
        // Example: with 25 videos and start 0, end is 10, so items 0 to 9 are added, and a footer
        // follows when isLoadMoreNeeded is true because 25 > 10. With 6 videos, the loop stops at
        // 6 and no footer is added.
        int end = max + start;
        LinearLayout viewsLayout;



        if (isRelatedShows) {
            relatedVideosList = selectedEnity.getVideoGroups().get(1).getVidoes();
            viewsLayout = layoutRelatedVideos;
            layout = viewsLayout;
        } else {
            relatedVideosList = selectedEnity.getVideoGroups().get(0).getVidoes();
            viewsLayout = layoutEpisodes;
            layout = viewsLayout;
        }


        if(relatedVideosList != null && relatedVideosList.size() > 0) {

            int size = relatedVideosList.size();
            // The loop bound is the smaller of the list size and end, so a final short page never
            // reads past the list.
            for(int i =start; i < (size >= end ? end : size) ; i ++) {

                listItem = new RelatedVideosListItemView(getApplicationContext(), relatedVideosList.get(i), true);
                // Captured per item so each row opens its own video in the detail screen.
                final String id = relatedVideosList.get(i).getVideoId();
                listItem.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(ShowAppearenceScreen.this, VideoDetailScreenImpl.class);
                        intent.putExtra("current_video_detail_id", id);
                        startActivity(intent);
                    }
                });
                final LinearLayout layout = viewsLayout;
                final RelatedVideosListItemView listItem1 = listItem;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The row is recorded in rows at the same moment it is added to the
                        // layout, so onStop can later release its bitmap.
                        rows.add(listItem1);
                        layout.addView(listItem1);
                    }
                });

            }
            if(isLoadMoreNeeded && relatedVideosList.size() > end) {
                if(isRelatedShows)
                    setRelatedVideosListFooter();
                else
                    setEpisodesListFooter();
            }

        }

    }

    /**
     * Releases list thumbnails when the screen is no longer visible. Each image view is cleared
     * before its bitmap is recycled, so no view is left drawing a recycled bitmap. Both list
     * layouts and the appearances and watched-by strips are then emptied, and onRestart loads
     * them again. The rows list itself is kept, but each entry's bitmapThumb is set to null, so a
     * later pass skips it.
     */
    @Override
    public void onStop() {
        super.onStop();
        for(RelatedVideosListItemView v : rows) {
            v.iv.setImageDrawable(null);
            if(v.bitmapThumb!=null) {
                v.bitmapThumb.recycle();
                v.bitmapThumb = null;
            }
        }
        if(layoutRelatedVideos != null)
            layoutRelatedVideos.removeAllViews();
        if(layoutEpisodes != null)
            layoutEpisodes.removeAllViews();
        ((LinearLayout) findViewById(R.id.l_related_people)).removeAllViews();
        ((LinearLayout) findViewById(R.id.people_watched)).removeAllViews();
    }
    
    /**
     * Runs the full entity load again, which rebuilds the lists that onStop emptied.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("fix","onRestart()");
        loadEntityInformation = new LoadEntityInformation();
        loadEntityInformation.execute();
    }

    /**
     * Looks up the detail drawer on first use only, then toggles it between visible and GONE.
     */
    public void onClickDetailDrawer( View view ) {

        if ( lClipDetail == null ) {
            lClipDetail = (RelativeLayout) findViewById( R.id.l_clip_detail );
        }

        if ( lClipDetail.getVisibility() == View.VISIBLE ) {
            lClipDetail.setVisibility( View.GONE );
        }
        else {
            lClipDetail.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Opens the share screen for this entity. skipVideoLookup is passed as true together with the
     * entity id.
     */
    public void onClickCommentBtn( View v ) {
        Bundle bundle = new Bundle();
        bundle.putString( "entity_id", currentEntityId );
        bundle.putBoolean( "skipVideoLookup", true );
        moveToScreen( this, ".ShareScreen" , bundle, true, false );
    }

    /**
     * Fills the first page of related shows, video group 1. The result byte is always 0, and
     * onPostExecute does nothing beyond the default.
     */
    class LoadRelatedVideos extends AsyncTask<Void, Void, Byte > {

        private Byte result = (byte) 0;
        private int size = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, so the data manager's related list
            // is emptied before the new page is added.
            dataManager.emptyRelatedVideosList();
            super.onPreExecute();
        }

        @Override
        protected Byte doInBackground(Void... params) {

            checkSingletonObjectsPresent();
            // The layout field is assigned here, so the footer and the footer's later taps, which
            // add to layoutRelatedVideos, depend on this task having run first.
            layoutRelatedVideos = (LinearLayout)findViewById(R.id.l_related_videos);
            addRelatedVideosToLayout(true, 0, true);
            return result;
        }

        @Override
        protected void onPostExecute(Byte result) {

            super.onPostExecute(result);
        }
    }


    /**
     * Downloads the entity thumbnail and source icon, sizes the thumbnail view to fit within 480
     * by 270, and posts both bitmaps to the UI. It always returns null.
     */
    class FetchImage extends AsyncTask<Void, Void, Byte> {

        Bitmap bitmap;
        Bitmap sourceIcon;

        int ivHeight;
        int ivWidth;

        /**
         * Upper bounds, in pixels, for the thumbnail view's height and width.
         */
        int IV_MAX_HEIGHT = 270;
        int IV_MAX_WIDTH = 480;


        @Override
        protected Byte doInBackground(Void... params) {
            URL newurl = null;
            URL iconUrl = null;
            // Both URLs are built in one try block. If the thumbnail URL fails to parse, the icon
            // URL is never built either. A null newurl then makes openConnection throw, and the
            // inner catch handles that.
            try {
                newurl = new URL(selectedEnity.getThumbnailUrl());
                iconUrl = new URL(selectedEnity.getSourceIconUrl());
            } catch (Exception e) {
                Logger.printMessage(TAG, "*** url for thumbnail image or source icon is not proper : ", 11);
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    options.inSampleSize = 1;
                    // inSampleSize 1 decodes at full size, and decoding fills options.outWidth and
                    // options.outHeight that the sizing below reads.
                    bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream(), null, options);

                    Log.v(TAG,"***** FETCH IMAGE : original height/width" + options.outHeight+"/"+options.outWidth);

                    float h,w;
                    float scaleFactor = 1;
                    float bmap_width = (float)options.outWidth;
                    float bmap_height = (float)options.outHeight;
                    // A 160 by 120 source always gets a fixed 360 by 270 view instead of being
                    // scaled by ratio.
                    if (options.outHeight==120 && options.outWidth==160) {
                        h = IV_MAX_HEIGHT;
                        w = 360;
                    }
                    else if (bmap_height>bmap_width) {
                        scaleFactor = (float)IV_MAX_HEIGHT/bmap_height;
                        Log.v(TAG,"***** FETCH IMAGE portrait :scale factor : " + scaleFactor);
                        h=bmap_height*scaleFactor;
                        w=bmap_width*scaleFactor;
                        if (w>IV_MAX_WIDTH) {
                            scaleFactor = w/(float)IV_MAX_WIDTH;
                            h=bmap_height*scaleFactor;
                            w=bmap_width*scaleFactor;
                        }
                    }
                    else {
                        // Landscape or square images are scaled to the maximum width. For example,
                        // a 640 by 360 image gives a factor of 480/640 = 0.75 and a view of 480 by
                        // 270.
                        scaleFactor = (float)IV_MAX_WIDTH/bmap_width;
                        Log.v(TAG,"***** FETCH IMAGE landscape :scale factor : " + scaleFactor);
                        h=bmap_height*scaleFactor;
                        w=bmap_width*scaleFactor;
                        if (h>IV_MAX_HEIGHT) {
                            scaleFactor = (float)IV_MAX_HEIGHT/bmap_height;
                            h=bmap_height*scaleFactor;
                            w=bmap_width*scaleFactor;
                        }
                    }
                    ivHeight = Math.round(h);
                    ivWidth = Math.round(w);
                    Log.v(TAG,"***** FETCH IMAGE scale factor : " + (scaleFactor)+
                            "height/width " + h+"/"+w);

                    // A missing icon URL skips only the icon, and the thumbnail is still posted.
                    if (iconUrl != null) {
                        sourceIcon = BitmapFactory.decodeStream(iconUrl.openConnection().getInputStream());
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                Log.e("MemoryException", "Out of memory error :(");
            }

                // Posted even after a failure. The null checks inside mean a failed download
                // leaves each image view unchanged.
                runOnUiThread(new Runnable() { //Method to run still bitmap on UI thread
                    public void run() {

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ivWidth, ivHeight);
                        params.gravity = Gravity.CENTER;
                        if (bitmap != null) {
                            ivThumbnail.setLayoutParams(params);
                            ivThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                            ivThumbnail.setImageBitmap(bitmap);
                        }

                        if (sourceIcon != null) {
                            ivSourceIcon.setImageBitmap(sourceIcon);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Byte result) {

            super.onPostExecute(result);
        }

    }

    /**
     * Performs no network work: doInBackground always returns 1. Its role is ordering.
     * onPostExecute, on the UI thread, adds the first page of episodes and then starts
     * LoadRelatedVideos.
     */
    class FetchComments extends AsyncTask<Void, Void, Byte > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Byte doInBackground(Void... params) {

            return ResultType.SUCCESS;
        }

        @Override
        protected void onPostExecute(Byte result) {
            if(result == ResultType.SUCCESS) {
                // The episodes list lives in the l_comments layout. It must be assigned before the
                // first page and its footer are added.
                layoutEpisodes = (LinearLayout)findViewById(R.id.l_comments);

                addRelatedVideosToLayout(false, 0, true);

            }

            // Started after the episodes are added, so the two lists are filled in a fixed order.
            loadRelatedVideos = new LoadRelatedVideos();
            loadRelatedVideos.execute();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the entity through the request processor with a wait dialog showing. A result of 1
     * counts as success; any other result sends the user to the error screen.
     */
    class LoadEntityInformation extends AsyncTask<Void, Void, Byte > {

        private Byte result = (byte) 0;

        @Override
        protected void onPreExecute() {
            myWaitDialog.run();
            super.onPreExecute();
        }

        @Override
        protected Byte doInBackground(Void... params) {

            // Makes sure the shared singletons are available before requestProcessor is used. The
            // request runs even when currentEntityId is null.
            checkSingletonObjectsPresent();
            if(currentEntityId == null) {
                // TODO Entity id to execute entity info is not proper.
            }

            result = requestProcessor.getEntityInformation(currentEntityId);

            return result;
        }

        @Override
        protected void onPostExecute(Byte result) {

            // The wait dialog is hidden before either branch, so it is gone whether the load
            // succeeded or not.
            super.onPostExecute(result);
            myWaitDialog.hide();
            if (result == ResultType.SUCCESS) {
                populateDataOnScreen();
            }
            else { // if operation fails, send the user to the error screen and finish the current one.
                Intent intent = new Intent(ShowAppearenceScreen.this, ErrorScreen.class);
                // The error screen receives error type 13, and finish removes this screen from the
                // back stack.
                intent.putExtra( "error_type" , 13);
                startActivity( intent );
                finish();
            }
        }
    }
}
