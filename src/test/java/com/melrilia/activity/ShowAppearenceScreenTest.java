/*
 * Opens ShowAppearenceScreen for a "TV Show" or "Person" entity and checks what its request fills
 * in: the title and counts, the external link, related people and friends who watched, the comment
 * drawer and related videos, the thumbnail size, sharing with a comment, episodes paged ten at a
 * time, and liking. start() waits until l_comments has a child, which marks that the page's data
 * has arrived. next() clicks a view and consumes the intent it started. Each test except the
 * failure check signs in first through VideoDetailScreenTest.signIn(). Shares and likes are read
 * back through RequestProcessor, DataManager or AppearanceTest.likes.
 */
package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilia.WithStandInServer;
import com.melrilia.model.DataManager;
import com.melrilia.request.RequestProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The page of a show or a person through its own request, as a row of people to follow opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShowAppearenceScreenTest extends WithStandInServer {

	private static ShowAppearenceScreen start(String type, String entityId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAppearenceScreen.class).putExtra("type", type).putExtra("entity_id", entityId);
		ShowAppearenceScreen page = Robolectric.buildActivity(ShowAppearenceScreen.class, intent).setup().get();
		// The page counts as loaded once l_comments has any child.
		waitFor(() -> ((LinearLayout) page.findViewById(R.id.l_comments)).getChildCount() > 0);
		return page;
	}

	private static Intent next(ShowAppearenceScreen page, View view) {
		view.performClick();
		// Returns null when the click started nothing, so a later getComponent call throws.
		return shadowOf(page).getNextStartedActivity();
	}

	private static LinearLayout layout(ShowAppearenceScreen page, int id) {
		return (LinearLayout) page.findViewById(id);
	}

	@Test
	public void aShowsPageHasItsLinksPeopleTabsAndDrawer() throws Exception {
		VideoDetailScreenTest.signIn();
		ShowAppearenceScreen page = start("TV Show", "42");
		assertEquals("Harbor Lights", text(page, R.id.tv_title));
		assertEquals("1 Like this", text(page, R.id.tv_likes));
		assertEquals("1 Watched", text(page, R.id.tv_views));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_imdb).getVisibility());
		assertEquals("http://films.example/harbor", next(page, page.findViewById(R.id.btn_imdb)).getDataString());
		// Child 1 of the related people opens the page of person 51, and child 0 of people_watched
		// opens user 2.
		Intent person = next(page, layout(page, R.id.l_related_people).getChildAt(1));
		assertEquals(ShowAppearenceScreen.class.getName(), person.getComponent().getClassName());
		assertEquals("51", person.getStringExtra("entity_id"));
		Intent friend = next(page, layout(page, R.id.people_watched).getChildAt(0));
		assertEquals("2", friend.getStringExtra("user_id"));

		// The drawer shows the two comments; the related-videos button hides the extra comments
		// and fills its list later, hence the wait.
		page.findViewById(R.id.imb_detail_drawer).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.l_clip_detail).getVisibility());
		assertEquals(2, layout(page, R.id.l_comments).getChildCount());
		page.findViewById(R.id.btn_related_videos).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.l_comments_ext).getVisibility());
		waitFor(() -> layout(page, R.id.l_related_videos).getChildCount() > 0);
		Intent video = next(page, layout(page, R.id.l_related_videos).getChildAt(0));
		assertEquals(VideoDetailScreenImpl.class.getName(), video.getComponent().getClassName());
		assertEquals("103", video.getStringExtra("current_video_detail_id"));

		// An unknown id makes the page finish and start ErrorScreen.
		ShowAppearenceScreen unknown = Robolectric.buildActivity(ShowAppearenceScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowAppearenceScreen.class).putExtra("type", "TV Show").putExtra("entity_id", "99")).setup().get();
		waitFor(unknown::isFinishing);
		assertEquals(ErrorScreen.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPageFitsItsThumbnailAndShownAgainHasEachPersonOnce() throws Exception {
		VideoDetailScreenTest.signIn();
		ActivityController<ShowAppearenceScreen> controller = Robolectric.buildActivity(ShowAppearenceScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowAppearenceScreen.class).putExtra("type", "TV Show").putExtra("entity_id", "42")).setup();
		ShowAppearenceScreen page = controller.get();
		ImageView thumbnail = (ImageView) page.findViewById(R.id.iv_thumbnail);
		// The scale type turns FIT_XY only once the picture has been sized, so the wait also
		// covers the image.
		waitFor(() -> thumbnail.getScaleType() == ImageView.ScaleType.FIT_XY && layout(page, R.id.l_comments).getChildCount() > 0);
		// The catalogue's 64 by 48 picture fills the 270 high box: 360 by 270.
		assertEquals(360, thumbnail.getLayoutParams().width);
		assertEquals(270, thumbnail.getLayoutParams().height);
		// The child counts are kept so they can be compared after the page shows again.
		int people = layout(page, R.id.l_related_people).getChildCount(), watched = layout(page, R.id.people_watched).getChildCount();

		// A full restart loads the page again, and equal counts mean the people rows were
		// replaced, not added a second time.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> layout(page, R.id.l_comments).getChildCount() > 0);
		assertEquals(people, layout(page, R.id.l_related_people).getChildCount());
		assertEquals(watched, layout(page, R.id.people_watched).getChildCount());
	}

	@Test
	public void sharingThePageWithACommentReachesTheServer() throws Exception {
		VideoDetailScreenTest.signIn();
		ShowAppearenceScreen page = start("TV Show", "43");
		// The comment button opens ShareScreen on entity 43 with skipVideoLookup set.
		Intent share = next(page, page.findViewById(R.id.imb_comment));
		assertEquals("43", share.getStringExtra("entity_id"));
		assertTrue(share.getBooleanExtra("skipVideoLookup", false));

		ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
		assertEquals("Kitchen Wars", text(screen, R.id.tvTitle));
		((EditText) screen.findViewById(R.id.etComment)).setText("Best cooking show");
		((CompoundButton) screen.findViewById(R.id.btnFacebook)).setChecked(true);
		// With Facebook checked the comment is posted and the screen finishes; the wait covers
		// that request.
		screen.findViewById(R.id.btnComment).performClick();
		waitFor(screen::isFinishing);
		// The share appears as the first profile activity, pointing at 43, and the comment comes
		// back first for video_id 43.
		RequestProcessor.getInstance().loadProfileData(new Bundle());
		assertEquals("43", DataManager.getInstance().getUserProfile().getActivities().get(0).getWhatId());
		Bundle comments = new Bundle();
		comments.putString("method", "get");
		comments.putString("video_id", "43");
		RequestProcessor.getInstance().processComments(comments);
		assertEquals("Best cooking show", DataManager.getInstance().getComments().get(0).getText());
	}

	@Test
	public void aPersonsEpisodesComeTenAtATimeAndTheLikeButtonLikesThePerson() throws Exception {
		VideoDetailScreenTest.signIn();
		ShowAppearenceScreen page = start("Person", "54");
		LinearLayout episodes = layout(page, R.id.l_comments);
		// Ten episodes plus the load-more row make 11 children, and the row's first child is the
		// text to tap.
		waitFor(() -> episodes.getChildCount() == 11);
		TextView loadMore = (TextView) ((LinearLayout) episodes.getChildAt(10)).getChildAt(0);
		loadMore.performClick();
		// Loading more brings the count to 13, and the load-more text hides.
		waitFor(() -> episodes.getChildCount() == 13);
		assertEquals(View.GONE, loadMore.getVisibility());

		// The like button reads "Liked" once the server has recorded it, and person 54 then has
		// one like.
		page.findViewById(R.id.imb_like).performClick();
		waitFor(() -> text(page, R.id.imb_like).equals("Liked"));
		assertEquals(1, AppearanceTest.likes("54"));
	}
}
