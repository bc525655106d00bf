/*
 * Opens VideoDetailScreenImpl with a video id extra against the server run by the base class, then
 * checks what it shows and which intents its views start. signIn puts a Facebook session in
 * storage and the same token into DataManager. open builds the screen and waits until at least one
 * related row exists. next clicks a view and returns the intent that click started. The tests
 * cover the full page of video 101, related videos shown ten at a time, liking and unliking with
 * the count read back from the server, and a comment posted through ShareScreen that then shows on
 * the detail screen.
 */
package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.melrilia.WithStandInServer;
import com.melrilia.facebook.FacebookSessionStore;
import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A video's detail page, opened from a search result: what it shows, where it leads, likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailScreenTest extends WithStandInServer {

	/** Signs the local user in, as BaseScreen.authorizeFacebook leaves the session and the token. */
	static void signIn() {
		Facebook session = new Facebook("YOUR_FACEBOOK_APP_ID");
		session.setAccessToken(SIGNED_IN);
		// The session is stored where FacebookSessionStore.restore finds it, and the same token
		// goes into DataManager, so both places holding sign-in agree.
		FacebookSessionStore.save(session, RuntimeEnvironment.getApplication());
		DataManager.getInstance().setFBAccessToken(SIGNED_IN);
	}

	/** As SearchListAdapter, a trending row or a related row opens it, then waits for its related videos. */
	static VideoDetailScreenImpl open(String videoId) throws Exception {
		Intent intent = new Intent().setClassName("com.melrilia.activity", "com.melrilia.activity.VideoDetailScreenImpl")
				.putExtra("current_video_detail_id", videoId);
		VideoDetailScreenImpl screen = Robolectric.buildActivity(VideoDetailScreenImpl.class, intent).setup().get();
		LinearLayout related = (LinearLayout) screen.findViewById(R.id.l_related_videos);
		// This waits only for a first related row; callers that need the full list wait again for
		// an exact count.
		waitFor(() -> related.getChildCount() > 0);
		return screen;
	}

	private static Intent next(VideoDetailScreenImpl screen, int id) {
		return next(screen, screen.findViewById(id));
	}

	private static Intent next(VideoDetailScreenImpl screen, View view) {
		view.performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// click started, and null if the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String textIn(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static LinearLayout layout(VideoDetailScreenImpl screen, int id) {
		return (LinearLayout) screen.findViewById(id);
	}

	@Test
	public void aVideoShowsItsDetailPeopleFriendsCommentsAndRelatedVideos() throws Exception {
		signIn();
		VideoDetailScreenImpl screen = open("101");
		assertEquals("Harbor Lights: The Storm", text(screen, R.id.tv_title));
		assertEquals("Description: A storm cuts the town off from the mainland.", text(screen, R.id.tv_description));
		assertEquals("2 likes", text(screen, R.id.tv_likes));
		assertEquals("1,520 views", text(screen, R.id.tv_views));
		// The three views are joined so that one assertion covers season, episode and length
		// together, separators included.
		assertEquals("Season 1 :Ep. 1|42:10", text(screen, R.id.tv_season) + text(screen, R.id.tv_episode) + text(screen, R.id.tv_display_length));
		assertEquals("Liked", text(screen, R.id.btn_like_big));
		ImageView thumbnail = (ImageView) screen.findViewById(R.id.iv_thumbnail);
		// An intrinsic width of 64 means the loaded picture has replaced whatever drawable the
		// view held at first.
		waitFor(() -> thumbnail.getDrawable().getIntrinsicWidth() == 64);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_play).getVisibility());
		assertEquals(2, layout(screen, R.id.l_related_people).getChildCount());
		assertEquals(2, layout(screen, R.id.l_cast).getChildCount());
		assertEquals("1 friend & 1 other watched this", text(screen, R.id.tv_people_watched));
		waitFor(() -> layout(screen, R.id.l_related_videos).getChildCount() == 2);

		// The drawer button toggles the clip detail: the first click shows it and the second hides
		// it again.
		screen.findViewById(R.id.imb_detail_drawer).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.l_clip_detail).getVisibility());
		screen.findViewById(R.id.imb_detail_drawer).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.l_clip_detail).getVisibility());
		// Opening the comments panel hides the related-videos panel, so the two extended panels
		// are never open at once.
		screen.findViewById(R.id.btn_comments).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.l_comments_ext).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.l_related_videos_ext).getVisibility());
		assertEquals("Be the first to comment", text(screen, R.id.tv_no_of_comments));

		// The play button starts a view intent for the embed page of the id the screen was opened
		// with, here 101.
		assertEquals("http://m.melrilia.com/embed/video/101", next(screen, R.id.iv_play).getDataString());
		assertEquals("http://films.example/harbor", next(screen, R.id.btn_imdb).getDataString());
		Intent show = next(screen, R.id.showPageBtn);
		assertEquals(Appearance.class.getName(), show.getComponent().getClassName());
		assertEquals("42", show.getStringExtra("entity_id"));
		// Child 1 of the cast row is the second cast member; a click on it opens an Appearance
		// page typed Person.
		Intent person = next(screen, layout(screen, R.id.l_cast).getChildAt(1));
		assertEquals(Appearance.class.getName(), person.getComponent().getClassName());
		assertEquals("52", person.getStringExtra("entity_id"));
		assertEquals("Person", person.getStringExtra("type"));
		// A friend who watched opens MyProfileScreen with a user_id, not an Appearance page.
		Intent friend = next(screen, layout(screen, R.id.people_watched).getChildAt(0));
		assertEquals(MyProfileScreen.class.getName(), friend.getComponent().getClassName());
		assertEquals("2", friend.getStringExtra("user_id"));
		Intent related = next(screen, layout(screen, R.id.l_related_videos).getChildAt(0));
		assertEquals(VideoDetailScreenImpl.class.getName(), related.getComponent().getClassName());
		assertEquals("102", related.getStringExtra("current_video_detail_id"));

		// For an id the server does not know, the screen finishes itself and starts ErrorScreen
		// with error type 13.
		VideoDetailScreenImpl unknown = Robolectric.buildActivity(VideoDetailScreenImpl.class, new Intent()
				.setClassName("com.melrilia.activity", "com.melrilia.activity.VideoDetailScreenImpl").putExtra("current_video_detail_id", "v99")).setup().get();
		waitFor(unknown::isFinishing);
		assertEquals(13, shadowOf(unknown).getNextStartedActivity().getIntExtra("error_type", 0));
	}

	@Test
	public void moreThanTenRelatedVideosComeTenAtATimeBehindLoadMore() throws Exception {
		LinearLayout related = layout(open("201"), R.id.l_related_videos);
		// Eleven children: ten related rows, plus the load-more row at index 10.
		waitFor(() -> related.getChildCount() == 11);
		TextView loadMore = (TextView) ((LinearLayout) related.getChildAt(10)).getChildAt(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_more), loadMore.getText().toString());
		// There is no wait between the click and the assertions, so the twelfth row is added and
		// load-more hidden synchronously on the click.
		loadMore.performClick();
		assertEquals(View.GONE, loadMore.getVisibility());
		assertEquals(12, related.getChildCount());
		assertEquals("Magic Hour: Night 12", textIn(related.getChildAt(11), R.id.tv_clip_element_title));
	}

	@Test
	public void likingSignsInAndTheCountFollowsTheLabel() throws Exception {
		// No signIn here, so the like click below has to leave a session of its own.
		VideoDetailScreenImpl screen = open("102");
		assertEquals("1 likes", text(screen, R.id.tv_likes));
		screen.findViewById(R.id.btn_like_big).performClick();
		waitFor(() -> text(screen, R.id.btn_like_big).equals("Liked"));
		// restore returning true shows that the like click stored a Facebook session.
		assertTrue(FacebookSessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), screen));
		// A fresh screen for the same id reads the count from the server, which shows the like was
		// stored there and not only displayed.
		assertEquals("2 likes", text(open("102"), R.id.tv_likes));

		screen.findViewById(R.id.btn_like_big).performClick();
		// After unliking, the button's label becomes empty rather than Liked.
		waitFor(() -> text(screen, R.id.btn_like_big).isEmpty());
		assertEquals("1 likes", text(open("102"), R.id.tv_likes));
	}

	@Test
	public void theShareButtonsOpenShareScreenAndAPostedCommentShowsOnThePage() throws Exception {
		signIn();
		ActivityController<VideoDetailScreenImpl> detail = Robolectric.buildActivity(VideoDetailScreenImpl.class, new Intent()
				.setClassName("com.melrilia.activity", "com.melrilia.activity.VideoDetailScreenImpl").putExtra("current_video_detail_id", "104")).setup();
		VideoDetailScreenImpl screen = detail.get();
		waitFor(() -> text(screen, R.id.tv_title).length() > 0);
		assertEquals("facebook", next(screen, R.id.imb_facebook).getStringExtra("redirect"));
		assertEquals("twitter", next(screen, R.id.imb_twitter).getStringExtra("redirect"));
		Intent share = next(screen, R.id.imb_comment);
		assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
		assertEquals("104", share.getStringExtra("current_video_detail_id"));
		assertTrue(share.getBooleanExtra("skipVideoLookup", false));

		ShareScreen shareScreen = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
		// The detail screen is paused and stopped while ShareScreen is in front, so coming back to
		// it goes through restart and resume.
		detail.pause().stop();
		((EditText) shareScreen.findViewById(R.id.etComment)).setText("Crème brûlée wins");
		shareScreen.findViewById(R.id.btnComment).performClick();
		ShadowActivity shadow = shadowOf(shareScreen);
		// Posting is asynchronous; peek waits without taking the intent, which
		// getNextStartedActivity then removes.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		// As Android takes the intent: reordered to the front, the open detail screen comes back.
		Intent after = shadow.getNextStartedActivity();
		// With FLAG_ACTIVITY_REORDER_TO_FRONT, the existing stopped controller receives the intent
		// through newIntent, restart and resume; without it, a new detail screen is built from the
		// intent.
		VideoDetailScreenImpl back = (after.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
				? detail.newIntent(after).restart().resume().get()
				: Robolectric.buildActivity(VideoDetailScreenImpl.class, after).setup().get();
		// Waits for the comments to load before reading the count and the first comment's text,
		// whose non-ASCII characters must come back as posted.
		waitFor(() -> layout(back, R.id.l_comments).getChildCount() > 0);
		assertEquals("1 Comment", text(back, R.id.tv_no_of_comments));
		assertEquals("Crème brûlée wins", textIn(layout(back, R.id.l_comments).getChildAt(0), R.id.tv_text));
	}
}
