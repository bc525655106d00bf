/*
 * Stand-in for the old Facebook Android SDK's error from the service
 * (com.facebook.android.FacebookError). The local sign-in never fails, so none is raised.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private String errorType;

	public String getErrorType() {
		return errorType;
	}
}
