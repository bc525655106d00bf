/*
 * Reaches Settings by typing a word into SearchScreen's search field, then checks that each
 * preference's summary follows its stored value. The recording time is edited through its dialog.
 * Toggling streaming switches the upload URL between the two defaults, both in its summary and in
 * the default shared preferences. tap() finds the preference's row in the list and clicks it the
 * way a user would.
 */
package com.melrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melrilia.WithStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hidden settings: reached through a search for their word, each value shown and kept as its summary. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithStandInServer {

	@Test
	public void searchingForTheWordOpensSettingsWhoseSummariesFollowTheValues() throws Exception {
		// Built without an intent, so the screen starts with none of the tab's extras.
		SearchScreen search = Robolectric.buildActivity(SearchScreen.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.ed_search_field);
		field.setText("ILoveDana");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The word does not search: the search screen finishes and starts Settings instead.
		assertTrue(search.isFinishing());
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());

		Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
		// Each summary is compared against the stored value, and the recording time starts at 8.
		assertEquals("8", summary(settings, Settings.PREF_RECORDING_TIME));
		assertEquals("false", summary(settings, Settings.PREF_USE_STREAMING));
		assertEquals(Settings.DF_UPLOAD_URL, summary(settings, Settings.PREF_UPLOAD_URL));

		tap(settings, Settings.PREF_RECORDING_TIME);
		((EditTextPreference) settings.findPreference(Settings.PREF_RECORDING_TIME)).getEditText().setText("12");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The check repeats until the summary reads 12, after the positive button has saved the
		// value.
		waitFor(() -> "12".equals(summary(settings, Settings.PREF_RECORDING_TIME)));

		// Turning streaming on switches the upload URL's summary to the streaming default.
		tap(settings, Settings.PREF_USE_STREAMING);
		assertEquals("true", summary(settings, Settings.PREF_USE_STREAMING));
		assertEquals(Settings.DF_STREAMING_URL, summary(settings, Settings.PREF_UPLOAD_URL));
		// Turning streaming off writes the upload default back to the shared preferences, and the
		// summary follows it.
		tap(settings, Settings.PREF_USE_STREAMING);
		assertEquals(Settings.DF_UPLOAD_URL, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(Settings.PREF_UPLOAD_URL, null));
		assertEquals(Settings.DF_UPLOAD_URL, summary(settings, Settings.PREF_UPLOAD_URL));
	}

	/** A tap on the preference's row in the settings list. */
	private static void tap(Settings settings, String key) {
		// Scans every row and compares each item by identity with the preference; a key with no
		// row gets no click.
		for (int row = 0; row < settings.getListView().getCount(); row++)
			if (settings.getListView().getItemAtPosition(row) == settings.findPreference(key))
				settings.getListView().performItemClick(null, row, row);
	}

	private static String summary(Settings settings, String key) {
		// String.valueOf returns "null" when a preference has no summary.
		return String.valueOf(settings.findPreference(key).getSummary());
	}
}
