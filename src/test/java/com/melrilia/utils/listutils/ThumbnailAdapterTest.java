/*
 * Checks that ThumbnailAdapter, wrapping a plain adapter, loads the image named by the
 * TagTableClass tag of each thumbnail view through a SimpleWebImageCache that fetches from
 * StandInServer. It also checks that the image lands only on a view whose tag still names that
 * URL. The second row's tag is changed before its download ends, so once both images are cached
 * the first thumbnail must show a drawable and the second none.
 */
package com.melrilia.utils.listutils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.melrilia.activity.R;
import com.melrilia.standin.StandInServer;
import com.melrilia.utils.TagTableClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailAdapterTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, and the row URLs are built from its baseUrl, so they
		// follow whatever address it was given.
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theTaggedImageIsLoadedIntoARowThatStillShowsIt() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A row as the list adapters make it: the thumbnail tagged with the URL to load.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, 0, new String[] {"/images/1.png", "/images/2.png"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				ImageView thumb = new ImageView(activity);
				thumb.setId(R.id.iv_thumb);
				thumb.setTag(new TagTableClass(server.baseUrl() + getItem(position), null, null, null, null));
				row.addView(thumb);
				return row;
			}
		};
		SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache =
				new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(null, null, 4, new ThumbnailBus());
		ThumbnailAdapter adapter = new ThumbnailAdapter(activity, rows, cache, new int[] {R.id.iv_thumb});
		// A null convertView makes the wrapped adapter build a new row each time, so the two
		// thumbnails are separate views.
		ImageView shown = (ImageView) adapter.getView(0, null, null).findViewById(R.id.iv_thumb);
		ImageView recycled = (ImageView) adapter.getView(1, null, null).findViewById(R.id.iv_thumb);
		// The second row is reused for another item before its image arrives.
		recycled.setTag(new TagTableClass(server.baseUrl() + "/images/3.png", null, null, null, null));

		// One 10-second deadline bounds both waits below.
		long end = System.currentTimeMillis() + 10000;
		// Waiting until image 2 is cached first means that, once row 1 shows its image, row 2's
		// download has also finished, so its null drawable comes from the tag check and not from a
		// download still under way.
		while (cache.get(server.baseUrl() + "/images/2.png") == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		while (shown.getDrawable() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Robolectric runs tasks queued on the main looper only when it is idled, so a
			// drawable set through the main thread appears only after this call.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(shown.getDrawable());
		assertNull(recycled.getDrawable());
		adapter.close();
	}
}
