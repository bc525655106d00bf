/*
 * Activity base class that logs page events through TTLogger at create, start, stop and destroy.
 * Which of these events are logged, and the page name, come from a TTAnnotation of the subclass.
 * It also starts a Flurry session in onStart and ends it in onStop.
 */
package com.beldelia.android.analytics.activity;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.beldelia.android.analytics.TTAnnotation;
import com.beldelia.android.analytics.TTLogger;

public class TTActivity extends Activity {
	/**
	 * getClass() returns the runtime subclass, so the flags come from the concrete activity, not
	 * from TTActivity.
	 */
	private final TTAnnotation notation = new TTAnnotation(getClass());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(notation.isOnCreateLogged()) TTLogger.logEvent("pagestarted", "pagename", notation.getPageName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(notation.isOnDestroyLogged()) TTLogger.logEvent("pagekilled", "pagename", notation.getPageName());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(notation.isOnStartLogged()) TTLogger.logEvent("pagevisible", "pagename", notation.getPageName());
		
		//flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(notation.isOnStopLogged()) TTLogger.logEvent("pageinvisible", "pagename", notation.getPageName());
		
		//flurry
		FlurryAgent.onEndSession(this);
	}
	
}
