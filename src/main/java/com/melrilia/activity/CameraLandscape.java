/*
 * The capture screen for filming without streaming. The camera preview shows under a viewfinder
 * overlay; a tap on it records a clip through VideoRecorder to data/movie.3gp on external storage
 * for the record time of the settings, while the pie counts down. Each recorded clip adds one to
 * the no_of_videoid count that HomeScreen's lock reads. Started for a result with the
 * MelriLiaPrefFile preference polling off, the screen returns RESULT_OK with the video ID search
 * flag set, and the caller uploads and searches the clip. Otherwise PollingManager uploads it and
 * polls for the match, which opens on the video detail screen, or the error screen when none came.
 */
package com.melrilia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.view.AnimatedNavBar;
import com.melrilia.view.CameraBoundsOverlayView;
import com.melrilia.view.PieProgress;
import com.melrilia.view.Preview;
import com.melrilia.view.VideoRecorder;

import java.io.IOException;

@TTAnnotation.AnalyticPage(pageName = "VideoCaptureScreen")
public class CameraLandscape extends BaseScreen {

	private static final String TAG = "CameraLandscape";
	/** In seconds, as the settings store it. */
	private static final String DEFAULT_RECORD_TIME = "8";

	private Preview preview;
	private CameraBoundsOverlayView overlay;
	private AnimatedNavBar animatedNavBar;
	private PieProgress pieProgress;
	private Camera camera;
	/** Set only while a clip is being recorded. */
	private VideoRecorder videoRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_landscape);

		preview = (Preview) findViewById(R.id.camera_view);
		pieProgress = (PieProgress) findViewById(R.id.pie_progress);
		animatedNavBar = (AnimatedNavBar) findViewById(R.id.animatedNavBar);
		animatedNavBar.init();
		animatedNavBar.statusTV.setText(R.string.recording_msg_landscape);
		overlay = (CameraBoundsOverlayView) findViewById(R.id.overlay);
		overlay.setOnTapListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overlay.disableViewFinder();
				startRecording();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			preview.setCamera(camera);
			animatedNavBar.enteringCamera();
		} catch (RuntimeException e) {
			Toast.makeText(this, "Failed to connect to camera service", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A clip cut short is dropped.
		if (videoRecorder != null) {
			pieProgress.stop();
			stopRecording();
		}
		if (camera != null) {
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		videoRecorder = new VideoRecorder();
		videoRecorder.setCamera(camera);
		videoRecorder.setFilepath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/movie.3gp");
		videoRecorder.setSurface(preview.getHolder().getSurface());
		try {
			videoRecorder.startRecording();
		} catch (IOException e) {
			Log.e(TAG, "Could not record: " + e.getMessage());
			videoRecorder = null;
			moveToErrorScreen();
			return;
		}
		animatedNavBar.startRecording();

		String recordTime = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_record_time", DEFAULT_RECORD_TIME);
		pieProgress.setTimer(Long.parseLong(recordTime) * 1000);
		pieProgress.start(new PieProgress.ProgressListener() {
			@Override
			public void onFinish() {
				if (stopRecording())
					identifyClip();
				else
					moveToErrorScreen();
			}
		});
	}

	/** Stops the recorder and takes the camera back; false when the clip could not be closed. */
	private boolean stopRecording() {
		try {
			videoRecorder.stopRecording();
			camera.reconnect();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Could not stop recording: " + e.getMessage());
			return false;
		} finally {
			videoRecorder = null;
		}
	}

	private void identifyClip() {
		SharedPreferences counts = dbManager.getSharedPreferences();
		counts.edit().putInt("no_of_videoid", counts.getInt("no_of_videoid", 0) + 1).commit();

		if (getCallingActivity() != null && !getSharedPreferences("MelriLiaPrefFile", MODE_PRIVATE).getBoolean("polling", true)) {
			dataManager.setVideoIDSearch(true);
			setResult(RESULT_OK);
			finish();
			return;
		}
		animatedNavBar.startUploading();
		new PollingManager(this, new PollingManager.RequestListener() {
			@Override
			public void onRequestComplete(boolean success) {
				if (!success) {
					moveToErrorScreen();
					return;
				}
				Intent intent = new Intent(CameraLandscape.this, VideoDetailScreenImpl.class);
				intent.putExtra("current_video_detail_id", (String) dataManager.getObject("video_id_search_result"));
				intent.putExtra("skipVideoLookup", true);
				startActivity(intent);
				finish();
			}
		}).uploadVideo();
	}

	private void moveToErrorScreen() {
		Intent intent = new Intent(this, ErrorScreen.class);
		intent.putExtra("error_type", 11);
		startActivity(intent);
		finish();
	}
}
