/*
 * Contract a video detail screen implements so that code holding only this interface can reach its
 * activity, request processor, Facebook session, wait dialog and current video id, and can ask it
 * to show its data.
 */
package com.melrilia.activity;

import android.app.Activity;

import com.facebook.android.Facebook;
import com.melrilia.request.RequestProcessor;

public interface VideoDetailScreen {

    public static final String JSON_IS_COMMERCIAL_AD = "is_commercial_ad";
    public static final String DESCRIPTION = "&&Description: &&";

    public void populateDataOnScreen();

    public Activity getActivity();

    public String getCurrentVideoId();

    public RequestProcessor getRequestProcessor();

    public Facebook getFacebookSession();

    public BaseScreen.MyWaitDialog getProgressDialog();

    public void checkSingletonObjectsPresent();
}
