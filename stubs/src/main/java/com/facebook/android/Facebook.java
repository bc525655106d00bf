/*
 * Stand-in for the old Facebook Android SDK's session class (com.facebook.android.Facebook), a
 * sign-in service that can't be had here. authorize signs the local user in at once: it gives the
 * session the token "melrilia-local-facebook-token" (catalogue user 1 of the backend stand-in),
 * valid for a day, and hands it to the listener's onComplete. Only the members the app calls.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	private static final String LOCAL_TOKEN = "melrilia-local-facebook-token";
	private static final long LOCAL_LIFETIME_SECONDS = 24 * 60 * 60;

	private String accessToken = null;
	/** Expiry in milliseconds since the epoch; 0 means the token never expires. */
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		setAccessToken(LOCAL_TOKEN);
		setAccessExpires(System.currentTimeMillis() + LOCAL_LIFETIME_SECONDS * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", LOCAL_TOKEN);
		values.putString("expires_in", String.valueOf(LOCAL_LIFETIME_SECONDS));
		listener.onComplete(values);
	}

	/** authorize finishes at once, so no result from another activity is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
