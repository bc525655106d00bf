/*
 * The app's start, run by README's start command: the stand-in server comes up, Robolectric
 * launches the manifest's launcher activity as Android would, follows it to the screen it opens,
 * waits until that screen's data has come and prints the screen's name and the texts it shows
 * (a list or gallery shows each of its items). Not a test: its name keeps it out of the suite.
 */
package com.melrilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melrilia.activity.MelriLiaApplication;
import com.melrilia.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MelriLiaApplication.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity launcher = launch(launch);
			Activity screen = launch(shadowOf(launcher).getNextStartedActivity());
			List<String> texts = settle(screen);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			for (String text : texts)
				System.out.println("  " + text);
		} finally {
			server.stop();
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread until what the screen shows has not changed for two seconds. */
	private static List<String> settle(Activity screen) throws InterruptedException {
		List<String> shown = new ArrayList<String>();
		for (long still = System.currentTimeMillis(), end = still + 30000; System.currentTimeMillis() < Math.min(end, still + 2000); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> now = new ArrayList<String>();
			texts(screen.getWindow().getDecorView(), now);
			if (!now.equals(shown)) {
				shown = now;
				still = System.currentTimeMillis();
			}
		}
		return shown;
	}

	private static void texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			into.add(((TextView) view).getText().toString());
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				texts(list.getAdapter().getView(i, null, list), into);
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
	}
}
