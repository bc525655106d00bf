/*
 * Runs a camera capture screen that records a short clip with audio, streams it to a remote server
 * and routes the user by the server's verdict. A tap triggers autofocus, and then a header config
 * file is checked. If it is missing, the server is asked for this device's header, which is written
 * to the file when found; else a three-second MP4 is recorded first to pull the video header data
 * out of it, and the file it gives is stored on the server. Then a server connection is opened, a
 * streaming kernel is fed by the camera while audio goes into a shared buffer, and a StreamWriter
 * uploads both until the timer ends.
 * Polling then opens the share, login or error screen.
 */
package com.melrilia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelia.android.analytics.TTAnnotation;
import com.melrilia.id.AudioRecorder;
import com.melrilia.id.IOUtilities;
import com.melrilia.id.MediaDetect;
import com.melrilia.id.VideoHeaderConfigGetTask;
import com.melrilia.id.VideoHeaderConfigPostTask;
import com.melrilia.id.VideoIDService;
import com.melrilia.model.DataManager;
import com.melrilia.streamfft.fft.MediaSource;
import com.melrilia.streamfft.fft.PollingHelper;
import com.melrilia.streamfft.fft.StreamWriter;
import com.melrilia.streamfft.fft.StreamingKernel;
import com.melrilia.streamfft.fft.StreamingServer;
import com.melrilia.streamfft.fft.VideoHeaderConfigFileChecker;
import com.melrilia.view.PieProgress;
import com.melrilia.view.Preview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@TTAnnotation.AnalyticPage(pageName="VideoCaptureScreen")
public class VideoIdFinal extends Activity {

	public final String TAG = getClass().getSimpleName();

	private static final int PORT = 8000;
	/**
	 * Static, so a value read from preferences in onResume is shared by every instance of this
	 * activity.
	 */
	private static String HOST_NAME = "upload-server.example";
	/**
	 * In milliseconds: onResume sets it from the stored seconds, e.g. a stored "8" becomes 8000,
	 * which pieProgress.setTimer then receives.
	 */
	private static long RECORD_DURATION = 8000; // in milliseconds
	private static final int DEFAULT_AUDIO_SAMPLE_RATE = 22050;
	private final String CONFIG_FILE = IOUtilities.getExternalFile(VideoHeaderConfigFileChecker.CONFIG_FILE).getPath();
	private final String TEMP_MP4 = IOUtilities.getExternalFile("melrilia/temp.mp4").getPath();
	
	Context context;
	
	Preview preview;
	ImageButton videoIdBtn;
	TextView instructionsTv;
	PieProgress pieProgress;
	TextView initializingTv, connectingTv;
	
	MediaSource mediaSource;						// Camera input
	Camera camera;
	StreamingServer streamingServer;
	StreamingKernel mStreamingKernel;
	
	AudioRecorder.AudioBuffer audioBuffer;
	AudioRecorder audioRecorder;
	
	StreamWriter streamWriter;
	/**
	 * Set only once a connection succeeds, and read later by startPolling.
	 */
	String pollingUrl;
	
	LinearLayout uploadProgressLl;
	TextView uploadProgressTv;
	ImageView blueScreenIv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_id_final);

		context = this;
		preview = (Preview) findViewById(R.id.preview);
		videoIdBtn = (ImageButton) findViewById(R.id.btn_videoid);
		instructionsTv = (TextView) findViewById(R.id.videoid_instructions);
		pieProgress = (PieProgress) findViewById(R.id.pie_progress);
		initializingTv = (TextView) findViewById(R.id.tv_initializing);
		connectingTv = (TextView) findViewById(R.id.tv_connecting);
		blueScreenIv = (ImageView) findViewById(R.id.iv_blue_screen);
		uploadProgressLl = (LinearLayout) findViewById(R.id.upload_progress_ll);
		uploadProgressTv = (TextView) findViewById(R.id.upload_progress_tv);

		videoIdBtn.setOnClickListener(onClickListener);
		
		mediaSource = new MediaSource(preview);
		// One buffer is shared by the recorder that fills it and by the StreamWriter that drains
		// it during upload.
		audioBuffer = new AudioRecorder.AudioBuffer(128, 32768);
		// The rate is stored as a string, so a non-numeric value would make the parseInt on the
		// next line throw.
		final String audioSamplingRate = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_smapling_rate", Integer.toString(DEFAULT_AUDIO_SAMPLE_RATE));
		audioRecorder = new AudioRecorder(Integer.parseInt(audioSamplingRate), audioBuffer);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_videoid:
				// Hiding the button stops a second tap from starting another capture while one is
				// running.
				videoIdBtn.setVisibility(View.GONE);
				instructionsTv.setVisibility(View.GONE);
				autoFocusAndCapture();
				// Turns off tap-to-focus so taps on the preview cannot refocus mid-recording.
				preview.disableAutoFocusOnSurfaceClick();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable, and the
			// activity then closes instead of running without a camera.
			camera = Camera.open();
			preview.setCamera(camera);
			preview.enableAutoFocusOnSurfaceClick();
		} catch (RuntimeException e) {
			Toast.makeText(context, "Failed to connect to camera service", Toast.LENGTH_LONG).show();
			finish();
		}
		
		HOST_NAME = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_upload_url", HOST_NAME);
		
		final String recordTime = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_record_time", Long.toString(RECORD_DURATION / 1000));
		// The preference holds seconds, so it is turned into the milliseconds that the timers use.
		RECORD_DURATION = Long.parseLong(recordTime) * 1000;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (camera != null) {
			try {
				// Reconnect takes back the camera lock in case it was unlocked for recording,
				// before it is detached from the preview and released.
				camera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
		
		if (mStreamingKernel != null)
			mStreamingKernel.stopStreaming();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen, or an upload error that ends it, also ends a capture still running:
		// the microphone and the media recorder stop and the server connection closes.
		audioRecorder.stop();
		mediaSource.stopCapture();
		mediaSource.releaseMedia();
		if (streamingServer != null)
			streamingServer.close();
	}

	private void autoFocusAndCapture() {
		preview.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean status, final Camera camera) {
				
				// This runs after the focus attempt whatever its status, so a failed focus still
				// goes on to capture.
				final boolean exists = VideoHeaderConfigFileChecker.setupConfigFile();
				Log.d(TAG, "config file setup: " + exists);
				
				if (exists) {
					startStreamingServer();
				} else {
					fetchHeaderConfig();
				}
			}
		});
	}

	private void fetchHeaderConfig() {
		VideoIDService.getVideoConfigHeader(VideoHeaderConfigGetTask.getDeviceModelAndOS(), new VideoHeaderConfigGetTask.GetListener() {
			@Override
			public void onFound(String key, String headerConfig) {
				FileOutputStream out = null;
				try {
					new File(CONFIG_FILE).getParentFile().mkdirs();
					out = new FileOutputStream(CONFIG_FILE);
					out.write(headerConfig.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IOUtilities.closeStream(out);
				}
				if (VideoHeaderConfigFileChecker.setupConfigFile())
					startStreamingServer();
				else
					onNotFound(key);
			}
			@Override
			public void onNotFound(String key) {
				initializingTv.setVisibility(View.VISIBLE);
				captureVideoForHeaderConfig();
			}
			@Override
			public void onError() {
				onNotFound(null);
			}
		});
	}

	/** Stores the header file's text on the server, where this device's model finds it. */
	private void storeHeaderConfig() {
		try {
			String header = IOUtilities.streamToString(new FileInputStream(CONFIG_FILE));
			VideoIDService.setVideoConfigHeader(VideoHeaderConfigGetTask.getDeviceModelAndOS(), header, new VideoHeaderConfigPostTask.PostListener() {
				@Override
				public void onError() {
					Log.d(TAG, "video header config not stored");
				}
				@Override
				public void onSuccess(String key, String headerConfig) {
					Log.d(TAG, "video header config stored for " + key);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void captureVideoForHeaderConfig() {
		// Unlocking hands the camera over for media recording, and the matching reconnect in
		// onFinish takes it back.
		camera.unlock();
		mediaSource.initMedia(camera); 
		mediaSource.prepareOutput(TEMP_MP4);
		mediaSource.startCapture();
		
		PieProgress.ProgressListener progressListener = new PieProgress.ProgressListener() {
			@Override
			public void onFinish() {
				Log.d(TAG, "Pie Progress for video header config finished...");
				initializingTv.setVisibility(View.GONE);
				
				mediaSource.stopCapture();
				mediaSource.releaseMedia();
				
				try {
					// none to take back when the screen has paused and let it go
					if (camera != null)
						camera.reconnect();
					// The parse fills static fields on MediaDetect, and the length check below
					// reads them back.
					MediaDetect.checkMP4_MDAT(TEMP_MP4);
					MediaDetect.checkMP4_MOOV(TEMP_MP4);
				} catch (IOException e) {
					e.printStackTrace();
					moveToErrorScreen();
					return;
				}
				
				// Both the PPS and the SPS data must be present, or no config can be written and
				// the flow ends on the error screen.
				if (MediaDetect.ppsDataLength > 0 && MediaDetect.spsDataLength > 0) {
					MediaDetect.writeConfig(CONFIG_FILE);
					Log.d(TAG, "Video header config file written successfuly...");
					storeHeaderConfig();
					startStreamingServer();
				} else {
					moveToErrorScreen();
				}
			}
		};

		// A fixed three-second recording, which keeps the header probe separate from the length a
		// user chooses.
		pieProgress.setTimer(3000L);
		pieProgress.start(progressListener, false);
	}
	
	public void moveToErrorScreen() {
		final Intent intent = new Intent(context, ErrorScreen.class);
		// The error screen reads this code, and every failure here uses the same value, 11.
		intent.putExtra("error_type", 11);
		startActivity(intent);
		finish();
	}
	
	private void startStreamingServer() {
		// Open a connection to our streaming server //
		Log.d(TAG, "Starting Streaming Server...");
		streamingServer = new StreamingServer(HOST_NAME, PORT);
		streamingServer.connect(new StreamingServer.ConnectionListener() {
			@Override
			public void onConnected(OutputStream os, String mPollingUrl) {
				connectingTv.setVisibility(View.GONE);
				Log.d(TAG, "onConnected() -> os == null: " + (os == null) + ", polling url: " + mPollingUrl);
				
				// Both an output stream and a polling URL are needed, since the upload writes to
				// the one and the result is later fetched from the other.
				if (os != null && !TextUtils.isEmpty(mPollingUrl)) {
					pollingUrl = mPollingUrl;
					// The kernel must be built first, because startStreaming reads
					// mStreamingKernel and captures into the output that is set up here.
					prepareVideoStreamingKernel();
					startStreaming(os);
				} else {
					moveToErrorScreen();
				}
			}
			@Override
			public void onFailure() {
				connectingTv.setVisibility(View.GONE);
				moveToErrorScreen();
			}
		});
	}
	
	private void prepareVideoStreamingKernel() {
		Log.d(TAG, "Preparing Streaming Kernel...");
		mStreamingKernel = new StreamingKernel("stream-kernel.example", 60L);
		mStreamingKernel.repareStreaming();
		try {
			// A failed unlock is only logged, and capture still goes ahead with the camera as it
			// is.
			camera.unlock();
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
		}
		mediaSource.initMedia(camera); 
		// Video goes to the kernel's file descriptor rather than to a file, and the kernel then
		// runs on its own thread to process it.
		mediaSource.prepareOutput(mStreamingKernel.getTargetFileDescriptor());
		new Thread(mStreamingKernel).start();
	}
	
	private void startStreaming(OutputStream os) {
		Log.i(TAG, "== Starting streaming ==");
		
		// Video capture and audio recording start together so both streams cover the same span.
		mediaSource.startCapture();
		
		audioRecorder.start();
		
		Log.i(TAG, "Record Duration: " + RECORD_DURATION + "ms");
		final long now = System.currentTimeMillis();
		PieProgress.ProgressListener progressListener = new PieProgress.ProgressListener() {
			@Override
			public void onFinish() {
				Log.i(TAG, "Timer complete. Elapsed time: " + (System.currentTimeMillis() - now) + "s");
				audioRecorder.stop();
				Log.d(TAG, "Stopped recording audio...");
				// Stopping video data first lets the writer drain what is left, and
				// onNoPacketsFound then tears everything down once nothing remains.
				mStreamingKernel.stopWritingVideoData();
				// streamWriter is only assigned after the timer starts, so this callback relies on
				// the timer ending after that assignment.
				streamWriter.setVideoDataWriterController(new StreamWriter.VideoFeedListener() {
					@Override
					public void onNoPacketsFound() {
						Log.d(TAG, "onNoPacketsFound() called...");
						// Teardown order: close the server connection, stop the kernel, stop and
						// release capture, then reconnect to take back the camera.
						streamingServer.close();
						mStreamingKernel.stopStreaming();
						mediaSource.stopCapture();
						mediaSource.releaseMedia();
						try {
							// none to take back when the screen has paused and let it go
							if (camera != null)
								camera.reconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.d(TAG, "Stopped recording video...");
					}
				});
				slideBlueScreen();
			}
		};
		
		pieProgress.setTimer(RECORD_DURATION);
		pieProgress.start(progressListener);
		
		// The writer pulls video from the kernel and audio from the shared buffer and sends both
		// through the connection's stream.
		streamWriter = new StreamWriter(context, mStreamingKernel, audioBuffer);
		
		final long startTime = System.currentTimeMillis();
		
		streamWriter.startWriting(os, new StreamWriter.StreamWriterListener() {
			@Override
			public void onIOError() {
				Log.d(TAG, "Stream Writer: onIOError()");
				Log.d(TAG, "upload time: " + (System.currentTimeMillis() - startTime));
				// After the user has left, the error is only the connection that leaving closed.
				if (!isFinishing())
					moveToErrorScreen();
			}
			@Override
			public void onComplete() {
				Log.d(TAG, "Stream Writer: onComplete()");
				final long uploadTime = System.currentTimeMillis() - startTime;
				Log.d(TAG, "upload time: " + uploadTime);
				// Upload time is measured from just before startWriting until completion, in
				// milliseconds.
				Toast.makeText(context, "Upload Time: " + uploadTime, Toast.LENGTH_LONG).show();
				
				uploadProgressLl.setVisibility(View.VISIBLE);
				// The label set here is checked in slideBlueScreen so the animation cannot
				// overwrite it with "Uploading".
				uploadProgressTv.setText("Analyzing");
				startPolling();
			}
			@Override
			public void onCancelled() {
				Log.d(TAG, "Stream Writer: onCancelled()");
			}
		});
	}
	
	public void startPolling() {
		// It uses the URL given by the server on connect, so it must only run after onConnected
		// succeeds.
		PollingHelper pollingHelper = new PollingHelper(pollingUrl);
		PollingHelper.PollingListener pollingListener = new PollingHelper.PollingListener() {
			@Override
			public void onError() {
				Log.d(TAG, "onError()");
				moveToErrorScreen();
			}
			@Override
			public void onNetworkError() {
				Log.d(TAG, "onNetworkError()");
				moveToErrorScreen();
			}
			@Override
			public void onNoVideosFound() {
				Log.d(TAG, "onNoVideosFound()");
				moveToErrorScreen();
			}
			@Override
			public void onCommercialFound() {
				Log.d(TAG, "onCommercialFound()");
				Intent intent = new Intent(context, FBLoginPage.class);
				intent.putExtra("message", context.getResources().getString(R.string.commercial_msg));
				startActivity(intent);
				finish();
			}
			@Override
			public void onResultFound(boolean multipleResults) {
				Log.d(TAG, "onResultFound(): multipleResults: " + multipleResults);
				Intent intent = new Intent(context, ShareScreen.class);
				intent.putExtra("camera", true);
				if (multipleResults) {
					// With several matches the first clip of the shared search list is shown, e.g.
					// index 0 of three results.
					final String videoId = DataManager.getInstance().getSearchClipsList().get(0).getVideoId();
					intent.putExtra("current_video_detail_id", videoId);
				} else {
					// A single match is read from DataManager under a fixed key, which is expected
					// to hold a String.
					final String videoId = (String) DataManager.getInstance().getObject("video_id_search_result");
					intent.putExtra("current_video_detail_id", videoId);
				}
				startActivity(intent);
				finish();
			}
		};
		
		pollingHelper.startPolling(pollingListener);
	}
	
	public void slideBlueScreen() {
		final ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		
		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				uploadProgressLl.setVisibility(View.VISIBLE);
				// Upload can finish before this one-second fade ends, and the label is then
				// already "Analyzing", so it is kept instead of going back to "Uploading".
				if (!uploadProgressTv.getText().equals("Analyzing"))
					uploadProgressTv.setText("Uploading");
			}
		});
		
		// The fade-in is started and the view is made visible together, so the image appears
		// through the animation.
		blueScreenIv.startAnimation(anim);
		blueScreenIv.setVisibility(View.VISIBLE);
	}
}
