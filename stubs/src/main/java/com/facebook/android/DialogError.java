/*
 * Stand-in for the old Facebook Android SDK's sign-in dialog error
 * (com.facebook.android.DialogError). The local sign-in shows no dialog, so none is raised.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
