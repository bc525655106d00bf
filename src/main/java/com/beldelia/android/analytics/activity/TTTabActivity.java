/*
 * TabActivity base that logs "pagevisible" once per onCreate, with the runtime subclass's simple
 * name as the value.
 */
package com.beldelia.android.analytics.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.beldelia.android.analytics.TTLogger;

public class TTTabActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TTLogger.logEvent("pagevisible", "pagevisible", this.getClass().getSimpleName());
	}
}
