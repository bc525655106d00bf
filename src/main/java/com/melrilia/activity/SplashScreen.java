/*
 * Startup screen that creates the request and database singletons, then moves to the home screen
 * and closes itself.
 */
package com.melrilia.activity;

import android.os.Bundle;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.db.DbManager;
import com.melrilia.logger.Logger;
import com.melrilia.request.RequestProcessor;

/**
 * The Class Splash screen, which loads on startup of the app.
 * 
 */
@TTAnnotation.AnalyticPage(isLogged = false)
public class SplashScreen extends BaseScreen {
   
    /*
     * (non-Javadoc)
     * 
     * @see com.melrilia.activity.BaseScreen#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The singletons get the application context, so they do not keep this short-lived
        // activity alive.
        RequestProcessor.createInstance(getApplicationContext());
        DbManager.createInstance(getApplicationContext());
        Logger.printMessage("Splash","Moving to home screen",11);
        moveToScreen(this, ".HomeScreen", true, true);
        // Finishes so the Back button does not return to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
