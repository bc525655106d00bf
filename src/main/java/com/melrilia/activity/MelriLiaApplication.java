/*
 * The application: starts ACRA crash reporting, which ResponseHandler's ErrorReporter needs before
 * any request runs, and the in-house analytics that TTActivity and the click handlers log through.
 * A crash shows a notification that opens ACRA's report dialog; with no report address configured,
 * reports stay on the device.
 */
package com.melrilia.activity;

import android.app.Application;

import com.beldelia.android.analytics.TTLogger;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		mode = ReportingInteractionMode.NOTIFICATION,
		resToastText = R.string.crash_toast_text,
		resNotifTickerText = R.string.crash_notif_ticker_text,
		resNotifTitle = R.string.crash_notif_title,
		resNotifText = R.string.crash_notif_text,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogText = R.string.crash_dialog_text,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogOkToast = R.string.crash_dialog_ok_toast)
public class MelriLiaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		TTLogger.initLog(this, "YOUR_TT_WEB_APP_ID", "YOUR_TT_SECRET_KEY");
	}
}
