/*
 * Provides a navigation bar whose home button and four tab rows each log an analytics event,
 * highlight their tab and start another activity. Construction always runs init, which inflates
 * the bar layout, binds the tab rows to fields and attaches the click handlers. setSelectedTab and
 * setEnabled then depend on those fields. Tab screens are started by class name through
 * moveToScreen. The home button instead runs the video ID availability check, which opens the
 * capture screen.
 */
package com.melrilia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melrilia.activity.R;
import com.flurry.android.FlurryAgent;
import com.melrilia.activity.MyProfileScreen;
import com.melrilia.activity.RecommendationsScreen;
import com.melrilia.android.videoid.VideoIdStatusAsyncTask;
import com.melrilia.logger.Logger;

public class NavBar extends FrameLayout {

	/**
	 * These tab ids are passed to setSelectedTab. HOME matches none of its cases, so it falls to
	 * the default branch and clears every highlight.
	 */
	public static final int HOME = 0;
	public static final int TRENDS = 1;
	public static final int SURFS = 2;
	public static final int FEEDS = 3;
	public static final int SEARCH = 4;

	/**
	 * This is the inflated bar layout. setEnabled looks up the home button through it, and init
	 * attaches it as this frame's only child.
	 */
	private View view;

	private RelativeLayout trends;
	private RelativeLayout surf;
	private RelativeLayout feeds;
	private RelativeLayout search;

	/**
	 * All three constructors cast the context to Activity, so the bar must be created with an
	 * Activity context or construction throws a ClassCastException.
	 */
	public NavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((Activity) context);
	}

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
	}

	public NavBar(Context context) {
		super(context);
		init((Activity) context);
	}	

	/**
	 * This toggles only the four tab rows and the home button; the same flag is passed to each of
	 * them.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if(enabled){
			trends.setEnabled(true);
			feeds.setEnabled(true);
			surf.setEnabled(true);
			search.setEnabled(true);
			view.findViewById(R.id.ib_nb_id).setEnabled(true);
		}else {
			trends.setEnabled(false);
			feeds.setEnabled(false);
			surf.setEnabled(false);
			search.setEnabled(false);
			view.findViewById(R.id.ib_nb_id).setEnabled(false);
		}
	}

	public void init(Activity activity, Handler handle) {
		init(activity);
	}

	/**
	 * The layout is inflated with no parent here and attached at the end of this method. The click
	 * handlers capture the given activity and use it to start the tab screens.
	 */
	public void init(final Activity activity) {

		final Context context = getContext();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(com.melrilia.activity.R.layout.nav_bar, null);

		trends = (RelativeLayout) view.findViewById(R.id.rl_nb_trends);
		surf = (RelativeLayout) view.findViewById(R.id.rl_nb_surf);
		feeds = (RelativeLayout) view.findViewById(R.id.rl_nb_feeds);
		search = (RelativeLayout) view.findViewById(R.id.rl_nb_search);

		/*** Creating Nav Bar buttons ***/
		View home = view.findViewById(R.id.ib_nb_id);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				FlurryAgent.onEvent("Menu - Vid");
				setSelectedTab(NavBar.HOME);
				
				// The availability check dismisses the dialog, then opens the capture screen that
				// the streaming preference names, or the error page.
				new VideoIdStatusAsyncTask(context, ProgressDialog.show(context, null, context.getString(R.string.please_wait))).execute();
			}
		});

		trends.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Menu - Trends");
				setSelectedTab(NavBar.TRENDS);
				// With singleTask true, an existing TrendingScreen is brought to the front rather
				// than created again.
				moveToScreen(activity,".TrendingScreen",false,true);				
			}
		});

		surf.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Menu - MySurfs");
				setSelectedTab(NavBar.SURFS);
				moveToScreen(activity,"."+RecommendationsScreen.class.getSimpleName(),false,true);
			}
		});

		feeds.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Menu - Profile");
				setSelectedTab(NavBar.FEEDS);
				// singleTask is false here, so the profile screen is launched with no flags and a
				// new instance is stacked on each tap.
				moveToScreen(activity,"."+MyProfileScreen.class.getSimpleName(),false,false);
			}
		});

		search.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("Menu - Search");
				setSelectedTab(NavBar.SEARCH);
				moveToScreen(activity,".SearchScreen",false,true);				
			}
		});

		// Screens call init again after construction; the bar keeps only the latest copy.
		removeAllViews();
		super.addView(view);
	}

	/**
	 * Each case clears the other three tabs and then highlights the chosen one with the selected
	 * background. Exactly one tab ends up selected; for any other value, such as HOME, none is
	 * selected.
	 */
	public void setSelectedTab(int tab) {
		switch (tab) {
		case TRENDS:
			search.setSelected(false);
			search.setBackgroundResource(android.R.color.transparent);
			feeds.setSelected(false);
			feeds.setBackgroundResource(android.R.color.transparent);
			surf.setSelected(false);
			surf.setBackgroundResource(android.R.color.transparent);
			
			trends.setSelected(true);
			trends.setBackgroundResource(R.drawable.menu_selected_bg);
			break;
		case SURFS:
			search.setSelected(false);
			search.setBackgroundResource(android.R.color.transparent);
			trends.setSelected(false);
			trends.setBackgroundResource(android.R.color.transparent);
			feeds.setSelected(false);
			feeds.setBackgroundResource(android.R.color.transparent);

			surf.setSelected(true);
			surf.setBackgroundResource(R.drawable.menu_selected_bg);
			break;
		case FEEDS:
			search.setSelected(false);
			search.setBackgroundResource(android.R.color.transparent);
			trends.setSelected(false);
			trends.setBackgroundResource(android.R.color.transparent);
			surf.setSelected(false);
			surf.setBackgroundResource(android.R.color.transparent);

			feeds.setSelected(true);
			feeds.setBackgroundResource(R.drawable.menu_selected_bg);
			break;
		case SEARCH:
			feeds.setSelected(false);
			feeds.setBackgroundResource(android.R.color.transparent);
			trends.setSelected(false);
			trends.setBackgroundResource(android.R.color.transparent);
			surf.setSelected(false);
			surf.setBackgroundResource(android.R.color.transparent);

			search.setSelected(true);
			search.setBackgroundResource(R.drawable.menu_selected_bg);
			break;
		default:
			trends.setSelected(false);
			trends.setBackgroundResource(android.R.color.transparent);
			surf.setSelected(false);
			surf.setBackgroundResource(android.R.color.transparent);
			feeds.setSelected(false);
			feeds.setBackgroundResource(android.R.color.transparent);
			search.setSelected(false);
			search.setBackgroundResource(android.R.color.transparent);
			break;
		}
	}

	/**
	 * newScreen must begin with a dot, because it is appended directly to the package name. The
	 * finish argument is not read.
	 */
	public void moveToScreen(Activity context, String newScreen, boolean finish, boolean singleTask) {
		try {
			Intent i = new Intent();
			// For example, ".SearchScreen" becomes com.melrilia.activity.SearchScreen.
			i.setClassName("com.melrilia.activity", "com.melrilia.activity" + newScreen);
			// HomeScreen always gets CLEAR_TOP, whatever singleTask says. Other screens get
			// REORDER_TO_FRONT only when singleTask is true; otherwise no flag is set.
			if (newScreen.equalsIgnoreCase(".HomeScreen"))
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else if(singleTask)
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
		} catch (OutOfMemoryError out) {
			Logger.printMessage("nav bar", "**** Out of Memory *****", 21);
			out.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
