package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrilia.WithStandInServer;
import com.melrilia.db.DbManager;
import com.melrilia.model.DataManager;
import com.melrilia.model.Trending;
import com.melrilia.view.CustomGallery;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: the update check, the gallery with its dots and lock, and what its taps open. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends WithStandInServer {

	@Test
	public void aNewerBuildOffersTheUpdateAndWithNoNetworkTheErrorPageOpens() throws Exception {
		// This catalogue object is the one the running server answers from, so editing it changes
		// later responses. The finally block restores build 1 and optional true for the other
		// tests.
		JsonObject latest = server.catalogue.data.getAsJsonObject("latest_version");
		latest.addProperty("build_num", "2");
		try {
			HomeScreen later = start();
			AlertDialog dialog = updateDialog();
			assertEquals("A new MelriLia is out.", shadowOf(dialog).getMessage().toString());
			// On an optional update, the negative button only dismisses the dialog and keeps home
			// open.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> !dialog.isShowing());
			assertFalse(later.isFinishing());

			HomeScreen now = start();
			updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The positive button opens the store page for this package and finishes home.
			assertEquals("market://details?id=com.melrilia.activity", next(now).getDataString());
			assertTrue(now.isFinishing());

			// With optional false the update becomes mandatory: the negative button reads Exit and
			// finishes home.
			latest.addProperty("optional", false);
			HomeScreen exit = start();
			AlertDialog mandatory = updateDialog();
			assertEquals("Exit", mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(exit::isFinishing);
		} finally {
			latest.addProperty("build_num", "1");
			latest.addProperty("optional", true);
		}

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both wifi and mobile info leaves no connection. Home then finishes and opens
		// the error page with type 13, whose texts are the default ones.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		HomeScreen offline = start();
		assertTrue(offline.isFinishing());
		Intent error = shadowOf(offline).getNextStartedActivity();
		assertEquals(13, error.getIntExtra("error_type", 0));
		ErrorScreen page = Robolectric.buildActivity(ErrorScreen.class, error).setup().get();
		assertEquals(page.getString(R.string.error_screen_default_header1), text(page, R.id.error_header1));
		assertEquals(page.getString(R.string.error_screen_default_detail), text(page, R.id.error_detail));
	}

	@Test
	public void theGalleryShowsTheCameraSignInAndTrendingSlidesWithADotEach() throws Exception {
		HomeScreen home = start();
		CustomGallery gallery = gallery(home);
		// The four slides are camera, sign-in and the catalogue's two trending items. The adapter
		// and the dots fill asynchronously, so both counts are awaited together.
		waitFor(() -> gallery.getAdapter().getCount() == 4 && dots(home).getChildCount() == 4);
		assertEquals(home.getString(R.string.homescreen_msg2), slideText(gallery, 0, R.id.likeCountTV));
		assertEquals(R.drawable.home_slide_facebook, drawableRes(slide(gallery, 1)));
		assertEquals("Kitchen Wars", slideText(gallery, 2, R.id.titleTV));
		assertEquals("2810 views", slideText(gallery, 3, R.id.likeCountTV));
		// A bitmap wider than zero shows that the thumbnail was actually decoded and set on the
		// slide.
		assertTrue(((BitmapDrawable) ((ImageView) slide(gallery, 3).findViewById(R.id.flipImg)).getDrawable()).getBitmap().getWidth() > 0);
		assertEquals(R.drawable.icon_slide_on, drawableRes(dots(home).getChildAt(0)));

		// Selecting slide 2 moves the on dot from 0 to 2. The dot change is awaited rather than
		// read at once.
		gallery.setSelection(2);
		waitFor(() -> drawableRes(dots(home).getChildAt(2)) == R.drawable.icon_slide_on);
		assertEquals(R.drawable.icon_slide_off, drawableRes(dots(home).getChildAt(0)));
	}

	@Test
	public void trendingSlidesJoinTheGalleryOnTheMainThreadEachWithItsDot() throws Exception {
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// visible() is left out of the lifecycle, so the activity is resumed but not yet attached
		// to a window. The loop below then polls with real sleeps, because the thumbnails load on
		// a background thread. It gives them 10 s before failing.
		HomeScreen home = controller.create().start().postCreate(null).resume().get();
		// The fetch loads both thumbnails in the background while the main thread does not run.
		for (long end = System.currentTimeMillis() + 10000; !thumbnailsLoaded(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
		// A further pause, so that a slide added off the main thread in that time would show up as
		// a mismatch below.
		Thread.sleep(200);
		// Until the main thread runs, the adapter and the dots must hold the same count, whatever
		// that count is.
		assertEquals(dots(home).getChildCount(), gallery(home).getAdapter().getCount());
		controller.visible();
		// Once the window is visible and the main thread runs, both counts reach four.
		waitFor(() -> gallery(home).getAdapter().getCount() == 4 && dots(home).getChildCount() == 4);
	}

	/**
	 * True only when the trending list exists, holds exactly two items, and both items have
	 * drawables. The list is null before the fetch.
	 */
	private static boolean thumbnailsLoaded() {
		ArrayList<Trending> slides = DataManager.getInstance().getTrendingHome();
		return slides != null && slides.size() == 2 && slides.get(0).getDrawable() != null && slides.get(1).getDrawable() != null;
	}

	@Test
	public void fiveIdentifiedVideosWithoutSignInLockTheHomeUntilSignInSucceeds() throws Exception {
		// Five identified videos with no token lock the home. The gallery shows one slide, the
		// trends and id buttons are disabled, and the dots are hidden.
		DbManager.getInstance().getSharedPreferences().edit().putInt("no_of_videoid", 5).commit();
		HomeScreen home = start();
		CustomGallery gallery = gallery(home);
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(home.getString(R.string.homescreen_locked_msg1), slideText(gallery, 0, R.id.titleTV));
		assertFalse(home.findViewById(R.id.rl_nb_trends).isEnabled());
		assertFalse(home.findViewById(R.id.ib_nb_id).isEnabled());
		assertEquals(View.INVISIBLE, dots(home).getVisibility());

		// Tapping the lock slide signs in. The gallery then rebuilds unlocked with three slides,
		// one fewer than an unsigned home shows.
		gallery.performItemClick(null, 0, 0);
		assertEquals(SIGNED_IN, DataManager.getInstance().getFBAccessToken());
		assertTrue(home.findViewById(R.id.rl_nb_trends).isEnabled());
		waitFor(() -> gallery.getAdapter().getCount() == 3 && dots(home).getVisibility() == View.VISIBLE);
		assertEquals(3, dots(home).getChildCount());
		assertEquals(home.getString(R.string.homescreen_msg2), slideText(gallery, 0, R.id.likeCountTV));
		assertEquals("Harbor Lights", slideText(gallery, 2, R.id.titleTV));

		// Signed in, the count no longer locks: the camera slide films.
		gallery.performItemClick(null, 0, 0);
		assertEquals(CameraLandscape.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void slidesOpenTheCaptureScreenTheShowPageAndSignIn() throws Exception {
		HomeScreen home = start();
		CustomGallery gallery = gallery(home);
		waitFor(() -> gallery.getAdapter().getCount() == 4);
		gallery.performItemClick(null, 0, 0);
		assertEquals(CameraLandscape.class.getName(), next(home).getComponent().getClassName());
		// With the streaming preference on, the camera slide starts VideoIdFinal instead of
		// CameraLandscape.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean(Settings.PREF_USE_STREAMING, true).commit();
		gallery.performItemClick(null, 0, 0);
		assertEquals(VideoIdFinal.class.getName(), next(home).getComponent().getClassName());

		// With four slides, position 2 is the first trending item. Its intent carries type "TV
		// Show", and the Appearance page then fetches the title.
		gallery.performItemClick(null, 2, 2);
		Intent show = next(home);
		assertEquals("TV Show", show.getStringExtra("type"));
		Appearance page = Robolectric.buildActivity(Appearance.class, show).setup().get();
		waitFor(() -> text(page, R.id.tv_title).length() > 0);
		assertEquals("Kitchen Wars", text(page, R.id.tv_title));

		// Slide 1 signs in. The gallery drops to three slides, so Kitchen Wars moves from position
		// 2 to position 1.
		gallery.performItemClick(null, 1, 1);
		assertEquals(SIGNED_IN, DataManager.getInstance().getFBAccessToken());
		waitFor(() -> gallery.getAdapter().getCount() == 3 && dots(home).getChildCount() == 3);
		assertEquals("Kitchen Wars", slideText(gallery, 1, R.id.titleTV));

		// The tutorial button is found by its text among the direct children of the content root.
		// A button nested deeper would never be clicked.
		ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof Button && "Tutorial".equals(((Button) layout.getChildAt(i)).getText()))
				layout.getChildAt(i).performClick();
		Intent tutorial = next(home);
		assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
		// The tutorial opens outside the app through an http ACTION_VIEW intent.
		assertEquals("http", tutorial.getData().getScheme());
	}

	/** HomeScreen as SplashScreen starts it, once its update check has answered. */
	private static HomeScreen start() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
		// Stops waiting in three cases: home has finished (offline, or a mandatory exit), the
		// latest dialog is something other than a progress dialog (such as the update dialog), or
		// the progress dialog has closed.
		waitFor(() -> home.isFinishing() || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		return home;
	}

	private static AlertDialog updateDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking the title confirms the update dialog is the latest one, and fails clearly if
		// another dialog showed instead.
		assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
		return (AlertDialog) dialog;
	}

	/** The next screen a tap started, waiting for it when the tap starts it from a background task. */
	private static Intent next(Activity screen) throws InterruptedException {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static CustomGallery gallery(Activity home) {
		return (CustomGallery) home.findViewById(R.id.imgGallery);
	}

	private static LinearLayout dots(Activity home) {
		return (LinearLayout) home.findViewById(R.id.l_gallery_scroller);
	}

	private static View slide(CustomGallery gallery, int position) {
		return gallery.getAdapter().getView(position, null, gallery);
	}

	private static String slideText(CustomGallery gallery, int position, int id) {
		return ((TextView) slide(gallery, position).findViewById(id)).getText().toString();
	}

	private static int drawableRes(View view) {
		// A dot is an ImageView itself, while a slide holds its image under flipImg. Either way
		// the check compares the resource the drawable was created from.
		ImageView image = (ImageView) (view instanceof ImageView ? view : view.findViewById(R.id.flipImg));
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
