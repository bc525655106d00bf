/*
 * Settings screen for audio and upload options, built from the settings XML. Each preference shows
 * its current value as its summary. The summaries are set on create and then kept up to date by a
 * change listener, which is registered only while the screen is in the foreground. Switching the
 * streaming checkbox also overwrites the upload URL with the streaming or the upload default.
 */
package com.melrilia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.beldelia.android.analytics.TTAnnotation;

@TTAnnotation.AnalyticPage(pageName="SettingScreen")
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These keys must match the keys in R.xml.settings, because onCreate looks each preference up
     * by them and casts the result.
     */
    public static final String PREF_AUDIO_SAMPLING_RATE = "pref_audio_smapling_rate";
    public static final String PREF_USE_STREAMING       = "pref_use_streaming";
    public static final String PREF_SEND_RAW_AUDIO      = "pref_send_raw_audio";
    public static final String PREF_RECORDING_TIME      = "pref_record_time";
    public static final String PREF_UPLOAD_URL          = "pref_upload_url";
    public static final String DF_UPLOAD_URL            = "http://upload.example/2.0/";
    public static final String DF_STREAMING_URL         = "stream.example";

    private EditTextPreference audioSamRate;
    private EditTextPreference recordTime;
    private EditTextPreference uploadURL;
    private CheckBoxPreference isStreaming;
    private CheckBoxPreference isSendingRawAudio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        this.setTitle("MelriLia -> Settings");

        audioSamRate = (EditTextPreference)this.getPreferenceScreen().findPreference(PREF_AUDIO_SAMPLING_RATE);
        uploadURL   = (EditTextPreference)this.getPreferenceScreen().findPreference(PREF_UPLOAD_URL);
        recordTime      = (EditTextPreference)this.getPreferenceScreen().findPreference(PREF_RECORDING_TIME);
        isStreaming       = (CheckBoxPreference)this.getPreferenceScreen().findPreference(PREF_USE_STREAMING);
        isSendingRawAudio = (CheckBoxPreference)this.getPreferenceScreen().findPreference(PREF_SEND_RAW_AUDIO);

        // Fills in the summaries once at start. Later changes are handled by
        // onSharedPreferenceChanged.
        audioSamRate.setSummary(audioSamRate.getText());
        uploadURL.setSummary(uploadURL.getText());
        recordTime.setSummary(recordTime.getText());
        isStreaming.setSummary(Boolean.toString(isStreaming.isChecked()));
        isSendingRawAudio.setSummary(Boolean.toString(isSendingRawAudio.isChecked()));
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so summaries update only while the screen
        // is visible.
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals(PREF_AUDIO_SAMPLING_RATE)) {
            audioSamRate.setSummary(audioSamRate.getText());
        }
        else if(key.equals(PREF_UPLOAD_URL)) {
            uploadURL.setSummary(uploadURL.getText());
        }
        else if(key.equals(PREF_RECORDING_TIME)) {
            recordTime.setSummary(recordTime.getText());
        }
        else if(key.equals(PREF_USE_STREAMING)) {
            // setText stores the new URL, which fires this listener again for PREF_UPLOAD_URL. The
            // summary is also set directly below.
            if(isStreaming.isChecked()) uploadURL.setText(DF_STREAMING_URL);
            else                        uploadURL.setText(DF_UPLOAD_URL);
            isStreaming.setSummary(Boolean.toString(isStreaming.isChecked()));
            uploadURL.setSummary(uploadURL.getText());
        }
        else if(key.equals(PREF_SEND_RAW_AUDIO)) {
            isSendingRawAudio.setSummary(Boolean.toString(isSendingRawAudio.isChecked()));
        }
	}

}
