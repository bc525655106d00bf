package com.melrilia.activity;

import android.app.Activity;

public class ShareScreen extends BaseScreen implements VideoDetailScreen {

	public void populateDataOnScreen() {
	}

	public Activity getActivity() {
		return this;
	}

	public String getCurrentVideoId() {
		return null;
	}
}
