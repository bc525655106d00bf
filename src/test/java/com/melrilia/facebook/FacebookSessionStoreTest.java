package com.melrilia.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookSessionStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aSignedInSessionIsRestoredUntilItExpires() {
		assertFalse(FacebookSessionStore.restore(new Facebook("app"), context));

		// As the screens do: sign in, and save the session once the listener hears of it.
		final Facebook session = new Facebook("app");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		session.authorize(activity, new String[] {"email"}, 983452, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				FacebookSessionStore.save(session, context);
			}
			public void onFacebookError(FacebookError e) {}
			public void onError(DialogError e) {}
			public void onCancel() {}
		});

		Facebook restored = new Facebook("app");
		assertTrue(FacebookSessionStore.restore(restored, context));
		assertEquals("melrilia-local-facebook-token", restored.getAccessToken());

		session.setAccessExpires(System.currentTimeMillis() - 1000);
		FacebookSessionStore.save(session, context);
		assertFalse(FacebookSessionStore.restore(restored, context));
	}
}
