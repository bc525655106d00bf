package com.melrilia;

import com.melrilia.activity.MelriLiaApplication;

import java.lang.reflect.Field;

/**
 * The app's own Application, started on singletons that a previous test left behind: Robolectric
 * keeps static state between tests, while each test gets a fresh application and storage.
 */
public class TestApplication extends MelriLiaApplication {

	@Override
	public void onCreate() {
		clear("com.melrilia.db.DbManager", "instance");
		clear("com.melrilia.model.DataManager", "instance");
		clear("com.melrilia.request.RequestProcessor", "instance");
		clear("com.beldelia.android.analytics.TTLogger", "dataCollector");
		super.onCreate();
	}

	private static void clear(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
