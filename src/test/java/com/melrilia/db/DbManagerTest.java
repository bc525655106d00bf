package com.melrilia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.melrilia.model.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	@Test
	public void preferencesKeepWhatIsAddedUntilRemoved() {
		DbManager.createInstance(RuntimeEnvironment.getApplication());
		DbManager db = DbManager.getInstance();
		db.addToPreferences("filter_sort", "2");
		assertEquals("2", db.getSharedPreferences().getString("filter_sort", "-1"));
		// DataManager persists its session values through the same preferences.
		DataManager.getInstance().setUserAgent("MelriLia/1.0");
		assertEquals("MelriLia/1.0", db.getSharedPreferences().getString("User-Agent", ""));
		db.removeFromPreferences("filter_sort");
		assertEquals("-1", db.getSharedPreferences().getString("filter_sort", "-1"));
	}

	@Test
	public void loginDetailsExistOnlyAfterALogin() {
		DbManager.createInstance(RuntimeEnvironment.getApplication());
		DbManager db = DbManager.getInstance();
		assertFalse(db.checkIfDataBasePresent("login_details"));
		DataManager.getInstance().storeObject("token_persistent", "p1");
		DataManager.getInstance().storeObject("token_session", "s1");
		db.insertLoginDetails();
		db.insertLoginDetails();
		assertTrue(db.checkIfDataBasePresent("login_details"));
		Cursor c = db.getReadableDatabase().rawQuery("SELECT token_persistent, token_session FROM login_details", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("p1", c.getString(0));
		assertEquals("s1", c.getString(1));
		c.close();
	}
}
