/*
 * Checks the resources that aapt packs against the compiled R: each layout is inflated and every
 * view its classes look up must be found under R.java's id with the type they cast it to; the
 * settings screen must hold each preference Settings looks up, and the drawables that code casts
 * must have that type. A custom view class that is not built yet is inflated as a plain frame that
 * carries its class name as its tag, so the rest of its layout is still checked.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final String NAV = "com.melrilia.view.NavBar";

	/** Each row: a layout, then pairs of a view id and the type the code casts that view to. */
	private static final Object[][] LAYOUTS = {
		{ R.layout.splash },
		{ R.layout.home_screen, R.id.nav_bar, NAV, R.id.imgGallery, "com.melrilia.view.CustomGallery",
			R.id.l_gallery_scroller, "LinearLayout" },
		{ R.layout.homescreen_flipper, R.id.titleTV, "TextView", R.id.likeCountTV, "TextView",
			R.id.flipImg, "ImageView", R.id.divider, "ImageView", R.id.infoRL, "RelativeLayout" },
		{ R.layout.nav_bar, R.id.ib_nb_id, "View", R.id.rl_nb_trends, "RelativeLayout", R.id.rl_nb_surf, "RelativeLayout",
			R.id.rl_nb_feeds, "RelativeLayout", R.id.rl_nb_search, "RelativeLayout" },
		{ R.layout.animated_navbar, R.id.statusTV, "TextView", R.id.growBtn, "ImageView" },
		{ R.layout.animated_wall, R.id.analyzingWallFL, "FrameLayout", R.id.uploadingLL, "RelativeLayout",
			R.id.scanBar, "ImageView", R.id.scannerView, "FrameLayout", R.id.uploadArrow, "LinearLayout" },
		{ R.layout.search_screen, R.id.nav_bar, NAV, R.id.invisibleBar, "com.melrilia.view.InvisibleImage",
			R.id.searchLV, "View", R.id.search_bar, "com.melrilia.utils.SearchBar", R.id.l_filter, "LinearLayout",
			R.id.tv_search_status, "TextView", R.id.tv_search_status_layout, "LinearLayout",
			R.id.tv_featured_status, "TextView", R.id.lv_search_list, "ListView", R.id.lv_suggested_list, "ListView",
			R.id.l_filter_sort, "RelativeLayout", R.id.l_filter_date, "RelativeLayout",
			R.id.l_filter_content_type, "RelativeLayout", R.id.l_filter_duration, "RelativeLayout",
			R.id.l_filter_all_free, "LinearLayout" },
		{ R.layout.search_bar, R.id.btn_filter, "Button", R.id.l_searchbar, "FrameLayout",
			R.id.ed_search_field, "AutoCompleteTextView" },
		{ R.layout.list_item_suggest },
		{ R.layout.simple_list_item },
		{ R.layout.trending_screen, R.id.nav_bar, NAV, R.id.lv_trending_list, "ListView" },
		{ R.layout.recommend_screen, R.id.nav_bar, NAV, R.id.lv_recommendations, "ListView" },
		{ R.layout.findfriend_recomended, R.id.nav_bar, NAV, R.id.lv_list, "ListView" },
		{ R.layout.list_item_view, R.id.l_thumbnail, "FrameLayout", R.id.iv_thumb, "ImageView",
			R.id.tv_clip_element_display_length, "TextView", R.id.l_user_image, "FrameLayout",
			R.id.iv_user_image, "ImageView", R.id.l_upper_row, "LinearLayout", R.id.l_lower_row, "LinearLayout" },
		{ R.layout.recommendation_table_view, R.id.tv_title, "TextView", R.id.tv_source, "TextView",
			R.id.iv_src, "ImageView", R.id.tvSeasons, "TextView", R.id.tvEpisodes, "TextView",
			R.id.tvDateAdded, "TextView", R.id.tv_desc, "TextView", R.id.tv_no_of_likes, "TextView",
			R.id.btn_like, "Button", R.id.imb_arrow, "ImageButton" },
		{ R.layout.recommend_table_lower_view, R.id.tv_action_name, "TextView" },
		{ R.layout.sprites_row, R.id.iv_small_sprite, "ImageView", R.id.iv_large_sprite, "ImageView" },
		{ R.layout.trending_list_item_view, R.id.tvName, "TextView", R.id.tvTagline, "TextView",
			R.id.tvWhen, "TextView", R.id.tvWhyCount, "TextView", R.id.tvWhyStatus, "TextView" },
		{ R.layout.findfriend_list_item_view, R.id.tvName, "TextView", R.id.tvTagline, "TextView",
			R.id.btnFollow, "Button" },
		{ R.layout.search_list_item_view_new, R.id.tv_title, "TextView" },
		{ R.layout.video_detail_screen, R.id.nav_bar, NAV, R.id.btn_like_big, "Button", R.id.layout_liked, "LinearLayout",
			R.id.tv_likes, "TextView", R.id.imb_detail_drawer, "ImageButton", R.id.l_clip_detail, "RelativeLayout",
			R.id.btn_comments, "Button", R.id.btn_related_videos, "Button", R.id.l_comments_ext, "LinearLayout",
			R.id.l_comments, "LinearLayout", R.id.tv_no_of_comments, "TextView",
			R.id.l_related_videos_ext, "FrameLayout", R.id.l_related_videos, "LinearLayout",
			R.id.horizontal_scroll, "HorizontalScrollView", R.id.horizontal_scroll2, "HorizontalScrollView",
			R.id.horizontal_scroll3, "HorizontalScrollView", R.id.tv_description, "TextView",
			R.id.iv_thumbnail, "ImageView", R.id.iv_play, "View", R.id.tv_title, "TextView", R.id.tv_views, "TextView",
			R.id.tv_display_length, "TextView", R.id.tv_season, "TextView", R.id.tv_episode, "TextView",
			R.id.l_more_on_web, "FrameLayout", R.id.btn_amazon, "Button", R.id.btn_wiki, "Button",
			R.id.btn_netflix, "Button", R.id.btn_itunes, "Button", R.id.btn_imdb, "Button", R.id.showPageBtn, "Button",
			R.id.l_appearences_ext, "FrameLayout", R.id.l_related_people, "LinearLayout", R.id.l_cast, "LinearLayout",
			R.id.iv_cast_divider, "ImageView", R.id.l_people_watched_ext, "FrameLayout",
			R.id.tv_people_watched, "TextView", R.id.people_watched, "LinearLayout" },
		{ R.layout.show_appearence_screen, R.id.nav_bar, NAV, R.id.iv_play, "View",
			R.id.tv_appearance_header_second_text, "TextView", R.id.imb_like, "Button", R.id.btn_episodes, "Button",
			R.id.btn_related_videos, "Button", R.id.l_comments_ext, "LinearLayout", R.id.l_comments, "LinearLayout",
			R.id.l_related_videos_ext, "FrameLayout", R.id.l_related_videos, "LinearLayout",
			R.id.horizontal_scroll, "HorizontalScrollView", R.id.horizontal_scroll1, "HorizontalScrollView",
			R.id.horizontal_scroll2, "HorizontalScrollView", R.id.tv_description, "TextView",
			R.id.iv_thumbnail, "ImageView", R.id.iv_src, "ImageView", R.id.tv_title, "TextView", R.id.tv_likes, "TextView",
			R.id.tv_display_length, "TextView", R.id.tv_views, "TextView", R.id.tv_season, "TextView",
			R.id.tv_episode, "TextView", R.id.l_more_on_web, "FrameLayout", R.id.btn_amazon, "Button",
			R.id.btn_wiki, "Button", R.id.btn_netflix, "Button", R.id.btn_itunes, "Button", R.id.btn_imdb, "Button",
			R.id.showPageBtn, "Button", R.id.l_appearences_ext, "FrameLayout", R.id.l_related_people, "LinearLayout",
			R.id.tv_people_watched, "TextView", R.id.l_people_watched_ext, "FrameLayout",
			R.id.people_watched, "LinearLayout", R.id.l_clip_detail, "RelativeLayout" },
		{ R.layout.appearance_screen, R.id.nav_bar, NAV, R.id.tv_title, "TextView", R.id.vf_thumbnail, "ViewFlipper",
			R.id.pb_thumbnail, "ProgressBar", R.id.iv_thumbnail, "ImageView", R.id.btn_fb_like, "Button",
			R.id.tv_description, "TextView", R.id.ib_detail, "ImageButton", R.id.ll_appearances, "View",
			R.id.tv_appearance_header, "TextView", R.id.lv_appearances, "com.melrilia.view.HorizontalListView",
			R.id.ll_web_section, "View", R.id.btn_imdb, "View", R.id.btn_wiki, "View", R.id.btn_netflix, "View",
			R.id.btn_itunes, "View", R.id.btn_amazon, "View", R.id.tv_users_header, "TextView",
			R.id.lv_users, "com.melrilia.view.HorizontalListView", R.id.btn_episodes, "Button",
			R.id.btn_related_videos, "Button", R.id.tab_switcher, "ViewSwitcher", R.id.ll_episodes, "LinearLayout",
			R.id.ll_related_videos, "LinearLayout" },
		{ R.layout.related_video_list_row, R.id.tv_title, "TextView", R.id.tv_season_episode_info, "TextView",
			R.id.tv_date_added, "TextView", R.id.tv_video_source, "TextView", R.id.iv_thumb, "ImageView" },
		{ R.layout.video_ad_screen, R.id.nav_bar, NAV, R.id.tv_title, "TextView", R.id.iv_src, "TextView",
			R.id.iv_play, "View", R.id.iv_thumbnail, "ImageView", R.id.ad_map, "com.melrilia.android.widget.ImageMapView" },
		{ R.layout.appearance_image_view, R.id.framel_appearance, "LinearLayout", R.id.l_appearance_small, "LinearLayout",
			R.id.iv_appearance, "ImageView", R.id.iv_appearance_small, "ImageView", R.id.tv_appearance_name, "TextView",
			R.id.tv_appearance_name_small, "TextView" },
		{ R.layout.appearance_item, R.id.tv_appearance_name, "TextView", R.id.iv_appearance_thumbnail, "ImageView" },
		{ R.layout.appearance_user_item, R.id.tv_user_name, "TextView", R.id.iv_user_thumbnail, "ImageView" },
		{ R.layout.comments_list_item_view, R.id.l_tweet, "RelativeLayout", R.id.iv_tweet, "ImageView",
			R.id.tv_title, "TextView", R.id.tv_text, "TextView", R.id.tv_comment_time, "TextView" },
		{ R.layout.tweet, R.id.l_tweet, "RelativeLayout", R.id.iv_tweet, "ImageView", R.id.tv_tweet_title, "TextView",
			R.id.tv_tweet_text, "TextView", R.id.tv_tweet_text_expanded, "TextView", R.id.tv_tweet_link, "TextView",
			R.id.tv_tweet_added, "TextView" },
		{ R.layout.queue_element, R.id.l_list_element_super_view, "RelativeLayout", R.id.iv_thumbnail, "ImageView",
			R.id.tv_clip_element_title, "TextView", R.id.btn_info, "Button", R.id.tv_clip_element_display_length, "TextView",
			R.id.tv_clip_element_source_name, "TextView" },
		{ R.layout.related_video_list_item, R.id.l_list_element_super_view, "LinearLayout", R.id.iv_thumbnail, "ImageView",
			R.id.tv_clip_element_title, "TextView", R.id.btn_info, "Button", R.id.tv_clip_element_display_length, "TextView",
			R.id.tv_clip_element_source_name, "TextView" },
		{ R.layout.related_list_item_view, R.id.iv_thumbnail, "ImageView", R.id.tv_clip_element_title, "TextView",
			R.id.tv_clip_element_source_name, "TextView", R.id.tv_clip_element_display_length, "TextView" },
		{ R.layout.video_id_final, R.id.preview, "com.melrilia.view.Preview", R.id.btn_videoid, "ImageButton",
			R.id.videoid_instructions, "TextView", R.id.pie_progress, "com.melrilia.view.PieProgress",
			R.id.tv_initializing, "TextView", R.id.tv_connecting, "TextView", R.id.iv_blue_screen, "ImageView",
			R.id.upload_progress_ll, "LinearLayout", R.id.upload_progress_tv, "TextView" },
	};

	@Test
	public void eachLayoutHoldsTheViewsItsCodeLooksUp() {
		LayoutInflater inflater = inflater();
		for (Object[] row : LAYOUTS) {
			View root = inflater.inflate((Integer) row[0], null);
			for (int i = 1; i < row.length; i += 2) {
				View view = root.findViewById((Integer) row[i]);
				String where = root.getResources().getResourceEntryName((Integer) row[0]) + "/"
						+ root.getResources().getResourceEntryName((Integer) row[i]);
				assertNotNull(where, view);
				assertTrue(where + " is a " + view.getClass().getName(), isA(view, (String) row[i + 1]));
			}
		}
		// Views whose container must be their parent, as the code walks or re-lays them out
		View appearance = inflater.inflate(R.layout.appearance_screen, null);
		assertEquals(R.id.vf_thumbnail, ((View) appearance.findViewById(R.id.iv_thumbnail).getParent()).getId());
		assertEquals(R.id.tab_switcher, ((View) appearance.findViewById(R.id.ll_related_videos).getParent()).getId());
		assertEquals(R.id.l_tweet, inflater.inflate(R.layout.tweet, null).getId());
	}

	@Test
	public void filterButtonsCarryTheValuesTheScreenStores() {
		View screen = inflater().inflate(R.layout.search_screen, null);
		int[] groups = { R.id.l_filter_sort, R.id.l_filter_date, R.id.l_filter_content_type, R.id.l_filter_duration,
				R.id.l_filter_all_free };
		for (int group : groups) {
			ViewGroup buttons = (ViewGroup) screen.findViewById(group);
			for (int i = 0; i < buttons.getChildCount(); i++) {
				assertTrue(((Button) buttons.getChildAt(i)).getTag() instanceof String);
			}
		}
		assertEquals(screen.getResources().getString(R.string.filter_content_value_full_episodes),
				screen.findViewById(R.id.btn_filter_full_episodes).getTag());
		assertEquals("-1", screen.findViewById(R.id.btn_filter_any_time).getTag());
	}

	@Test
	public void settingsHoldEachPreferenceSettingsCasts() throws Exception {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("pref_audio_smapling_rate", "EditTextPreference");
		expected.put("pref_record_time", "EditTextPreference");
		expected.put("pref_upload_url", "EditTextPreference");
		expected.put("pref_use_streaming", "CheckBoxPreference");
		expected.put("pref_send_raw_audio", "CheckBoxPreference");
		Map<String, String> found = new HashMap<String, String>();
		XmlResourceParser parser = activity().getResources().getXml(R.xml.settings);
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String key = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
			if (event == XmlPullParser.START_TAG && key != null) {
				found.put(key, parser.getName());
			}
		}
		assertEquals(expected, found);
	}

	@Test
	public void drawablesHaveTheTypesTheCodeUses() {
		Resources res = activity().getResources();
		assertTrue(res.getDrawable(R.drawable.red_record_btn) instanceof AnimationDrawable);
		assertTrue(res.getDrawable(R.drawable.border) instanceof GradientDrawable);
		int[] bitmaps = { R.drawable.top_left, R.drawable.top_right, R.drawable.bottom_left, R.drawable.bottom_right,
				R.drawable.redline, R.drawable.pie_progress_ring };
		for (int bitmap : bitmaps) {
			assertNotNull(res.getResourceEntryName(bitmap), BitmapFactory.decodeResource(res, bitmap));
		}
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).create().get();
	}

	/** Inflates under an activity, as the screens do; unbuilt custom views become tagged frames. */
	private static LayoutInflater inflater() {
		Activity activity = activity();
		LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				return onCreateView(name, context, attrs);
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (!name.contains(".") || classFor(name) != null) {
					return null;
				}
				View standIn = new FrameLayout(context, attrs);
				standIn.setTag(name);
				return standIn;
			}
		});
		return inflater;
	}

	private static boolean isA(View view, String type) {
		if (!type.contains(".")) {
			type = (type.equals("View") ? "android.view." : "android.widget.") + type;
		}
		Class<?> c = classFor(type);
		return c != null ? c.isInstance(view) : type.equals(view.getTag());
	}

	private static Class<?> classFor(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
