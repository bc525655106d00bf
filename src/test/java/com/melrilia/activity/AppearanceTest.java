package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.melrilia.WithStandInServer;
import com.melrilia.appearances.ImageCache;
import com.melrilia.appearances.ImageCacheContainer;
import com.melrilia.request.Entity;
import com.melrilia.request.RequestProcessor;
import com.melrilia.model.DataManager;
import com.melrilia.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A show's or a person's page, as the home gallery, trending or a video's page opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest extends WithStandInServer {

	/**
	 * Returns the controller and not just the page, so that a test can walk the page's lifecycle
	 * afterwards.
	 */
	private static ActivityController<Appearance> start(String type, String entityId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Appearance.class).putExtra("type", type).putExtra("entity_id", entityId);
		ActivityController<Appearance> controller = Robolectric.buildActivity(Appearance.class, intent).setup();
		Appearance page = controller.get();
		// The title stays empty until the entity's data has come, so a non-empty title means the
		// page is filled.
		waitFor(() -> text(page, R.id.tv_title).length() > 0);
		return controller;
	}

	/**
	 * Returns null if the click started nothing.
	 */
	private static Intent next(Appearance page, View view) {
		view.performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static Intent nextItem(Appearance page, int listId, int position) {
		HorizontalListView list = (HorizontalListView) page.findViewById(listId);
		// Passes the position as the id too, so the page's listener gets the same number both
		// ways.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void aShowsPageHasItsPeopleLinksWatchersAndVideos() throws Exception {
		VideoDetailScreenTest.signIn();
		Appearance page = start("TV Show", "42").get();
		assertEquals("Harbor Lights", text(page, R.id.tv_title));
		View description = page.findViewById(R.id.tv_description);
		// The description stays hidden until the detail button is pressed.
		assertEquals(View.GONE, description.getVisibility());
		page.findViewById(R.id.ib_detail).performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("Description: A drama about a fishing town and the lighthouse keepers who watch over it.", text(page, R.id.tv_description));
		ImageView picture = (ImageView) page.findViewById(R.id.iv_thumbnail);
		// The picture loads in the background, so the test waits for it before going on.
		waitFor(() -> picture.getDrawable() != null);

		assertEquals("People in this show", text(page, R.id.tv_appearance_header));
		Intent related = nextItem(page, R.id.lv_appearances, 1);
		assertEquals("51", related.getStringExtra("entity_id"));
		assertEquals("Person", related.getStringExtra("type"));
		assertEquals("http://films.example/harbor", next(page, page.findViewById(R.id.btn_imdb)).getDataString());
		assertEquals("1 friend & 2 others watched this", text(page, R.id.tv_users_header));
		Intent watcher = nextItem(page, R.id.lv_users, 0);
		assertEquals(MyProfileScreen.class.getName(), watcher.getComponent().getClassName());
		assertEquals("2", watcher.getStringExtra("user_id"));

		ViewSwitcher tabs = (ViewSwitcher) page.findViewById(R.id.tab_switcher);
		assertEquals(R.id.ll_related_videos, tabs.getCurrentView().getId());
		// The episodes button switches the ViewSwitcher from the related-videos tab to the
		// episodes tab.
		page.findViewById(R.id.btn_episodes).performClick();
		LinearLayout episodes = (LinearLayout) tabs.getCurrentView();
		assertEquals(R.id.ll_episodes, episodes.getId());
		assertEquals("Season 1 : Ep. 2 | 41:55", shown(episodes.getChildAt(2).findViewById(R.id.tv_season_episode_info)));
		// A tap on an episode row opens the video detail screen with that episode's video id.
		Intent episode = next(page, episodes.getChildAt(2));
		assertEquals(VideoDetailScreenImpl.class.getName(), episode.getComponent().getClassName());
		assertEquals("102", episode.getStringExtra("current_video_detail_id"));

		// A row recycled for a related entity with no title shows none.
		page.entity.getRelatedEntities().add(new Entity.RelatedEntity());
		Adapter people = ((HorizontalListView) page.findViewById(R.id.lv_appearances)).getAdapter();
		// Builds the row for the new last entity from the view made for position 0, so the row
		// must clear the name left over from position 0.
		View recycled = people.getView(people.getCount() - 1, people.getView(0, null, null), null);
		assertEquals("", shown(recycled.findViewById(R.id.tv_appearance_name)));
	}

	@Test
	public void aPageShowsWhetherItIsLikedAndTheLikeButtonTurnsIt() throws Exception {
		VideoDetailScreenTest.signIn();
		Appearance page = start("Person", "53").get();
		// The button shows an empty text while the person is not liked and "Liked" once it is.
		assertEquals("", text(page, R.id.btn_fb_like));
		page.findViewById(R.id.btn_fb_like).performClick();
		waitFor(() -> text(page, R.id.btn_fb_like).equals("Liked"));
		// The count is read back from the server, so a like that changed only the button would
		// fail here.
		assertEquals(1, likes("53"));

		// A fresh page for the same person has to get the liked state from the server.
		Appearance again = start("Person", "53").get();
		assertEquals("Liked", text(again, R.id.btn_fb_like));
		again.findViewById(R.id.btn_fb_like).performClick();
		waitFor(() -> text(again, R.id.btn_fb_like).isEmpty());
		assertEquals(0, likes("53"));
	}

	@Test
	public void anUnknownIdOpensTheErrorPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Appearance.class).putExtra("type", "TV Show").putExtra("entity_id", "99");
		Appearance page = Robolectric.buildActivity(Appearance.class, intent).setup().get();
		// The page ends itself and opens ErrorScreen instead.
		waitFor(page::isFinishing);
		Intent error = shadowOf(page).getNextStartedActivity();
		assertEquals(ErrorScreen.class.getName(), error.getComponent().getClassName());
		assertEquals(13, error.getIntExtra("error_type", 0));
	}

	/** How many users like the show or person, as the server counts them. */
	static int likes(String entityId) {
		// Reads the reply that this request leaves in DataManager, where the watched count of the
		// show stands for its likes.
		RequestProcessor.getInstance().getEntityInformation(entityId);
		return DataManager.getInstance().getElementForEntityInfo().getShow().getWatchedCount();
	}

	@Test
	public void aStoppedPageLetsTheThumbnailCachesGoAndTakesThemBackWhenStarted() throws Exception {
		ActivityController<Appearance> controller = start("TV Show", "42");
		LinearLayout episodes = (LinearLayout) controller.get().findViewById(R.id.ll_episodes);
		LinearLayout related = (LinearLayout) controller.get().findViewById(R.id.ll_related_videos);
		ImageView episode = (ImageView) episodes.getChildAt(0).findViewById(R.id.iv_thumb);
		ImageView relatedVideo = (ImageView) related.getChildAt(0).findViewById(R.id.iv_thumb);
		// Both first thumbnails must have loaded before the page stops, so that their tags hold
		// the URLs downloaded again below.
		waitFor(() -> episode.getDrawable() != null && relatedVideo.getDrawable() != null);

		// Once stopped, the page lets the related-videos cache go: a fresh download reaches its
		// observers but no longer fills the cleared view.
		controller.pause().stop();
		relatedVideo.setImageDrawable(null);
		download(ImageCacheContainer.relatedVideosImageCache, (String) relatedVideo.getTag());
		assertNull(relatedVideo.getDrawable());

		// After the restart the episodes cache is taken back, so the same kind of download fills
		// the episode view again.
		controller.restart().start().resume();
		episode.setImageDrawable(null);
		download(ImageCacheContainer.episodesImageCache, (String) episode.getTag());
		assertNotNull(episode.getDrawable());
		controller.pause().stop().destroy();
	}

	/** Downloads the picture again, and waits until the cache has told its observers. */
	private static void download(ImageCache cache, String url) throws Exception {
		// A one-element array lets the lambda set the flag, since a lambda can only capture locals
		// that are not reassigned.
		final boolean[] told = new boolean[1];
		ImageCache.ImageCacheObserver observer = () -> told[0] = true;
		cache.registerCacheObserver(observer);
		cache.download(url);
		waitFor(() -> told[0]);
		// Unregistered so that later downloads do not reach this test's observer.
		cache.unregisterCacheObserver(observer);
	}

	private static String shown(View view) {
		return ((android.widget.TextView) view).getText().toString();
	}
}
