/*
 * Keeps the Facebook session across app starts: save writes the session's access token and its
 * expiry into the app's private preferences, and restore reads them back into a session. restore
 * is true only when the restored session is valid, that is when it holds a token that has not
 * expired.
 */
package com.melrilia.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class FacebookSessionStore {

	private static final String PREFS_NAME = "facebook-session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOKEN, session.getAccessToken());
		editor.putLong(KEY_EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		session.setAccessToken(prefs.getString(KEY_TOKEN, null));
		session.setAccessExpires(prefs.getLong(KEY_EXPIRES, 0));
		return session.isSessionValid();
	}
}
