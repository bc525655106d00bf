package com.melrilia.activity;

import static com.melrilia.activity.ErrorScreenTest.text;
import static com.melrilia.id.MediaDetectTest.moov;
import static com.melrilia.id.MediaDetectTest.nal;
import static com.melrilia.id.MediaDetectTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.melrilia.WithStandInServer;
import com.melrilia.android.util.Env;
import com.melrilia.id.AudioRecorder;
import com.melrilia.id.IOUtilities;
import com.melrilia.standin.StandInServer;
import com.melrilia.standin.StreamingStandIn;
import com.melrilia.streamfft.fft.StreamingServer;
import com.melrilia.streamfft.fft.VideoHeaderConfigFileChecker;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Streaming: a tap focuses, probes the device's video header once or takes it from the server, streams camera and microphone
 * to the stand-in's socket for the record time, then polls and opens the screen for the verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoIdFinalTest extends WithStandInServer {

	/** Robolectric's AudioRecord takes no rate whose minimal buffer is an odd count of bytes, as 22050's is. */
	private static final int RATE = 44100;

	@Before
	public void settings() throws Exception {
		// a server that holds no device's header yet
		server.stop();
		server = StandInServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_upload_url", Env.getApiServerName())
				.putString("pref_audio_smapling_rate", Integer.toString(RATE))
				.putString("pref_record_time", "1")
				.putBoolean("pref_send_raw_audio", true).commit();
	}

	@After
	public void silence() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void aShowOnTvOpensTheShareScreenForTheFirstMatch() throws Exception {
		// The server fails to look the device's header up, so the screen probes it.
		server.on("videoid/device", call -> {
			throw new IllegalStateException("down");
		});
		VideoIdFinal screen = Robolectric.buildActivity(VideoIdFinal.class).setup().get();
		Intent next = film(screen, pcm("MLSIG-KITCHEN-S2E5 MLSIG-HARBOR-BTS"), true);
		assertEquals(ShareScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("current_video_detail_id"));
		assertTrue(next.getBooleanExtra("camera", false));
		assertTrue(IOUtilities.getExternalFile(VideoHeaderConfigFileChecker.CONFIG_FILE).exists());

		// Without raw audio the microphone goes as spectrogram columns.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_send_raw_audio", false).commit();
		next = film(Robolectric.buildActivity(VideoIdFinal.class).setup().get(), tones("MLSIG-HARBOR-S1E2"), false);
		assertEquals("102", next.getStringExtra("current_video_detail_id"));
	}

	@Test
	public void aCommercialAsksToSignInAndNothingKnownOrNoServerShowsTheErrorPage() throws Exception {
		Intent next = film(Robolectric.buildActivity(VideoIdFinal.class).setup().get(), pcm("MLSIG-FIZZ-AD"), true);
		assertEquals(FBLoginPage.class.getName(), next.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.commercial_msg), next.getStringExtra("message"));

		// Without its header file, the device takes the header that its first probe stored on the server.
		assertTrue(IOUtilities.getExternalFile(VideoHeaderConfigFileChecker.CONFIG_FILE).delete());
		next = film(Robolectric.buildActivity(VideoIdFinal.class).setup().get(), pcm("NOTHING KNOWN"), false);
		assertEquals(ErrorScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("error_type", 0));
		assertTrue(IOUtilities.getExternalFile(VideoHeaderConfigFileChecker.CONFIG_FILE).exists());

		server.stop();
		try {
			VideoIdFinal unconnected = Robolectric.buildActivity(VideoIdFinal.class).setup().get();
			unconnected.findViewById(R.id.btn_videoid).performClick();
			shadowOf(unconnected.camera).invokeAutoFocusCallback(true, unconnected.camera);
			waitFor(() -> shadowOf(unconnected).peekNextStartedActivity() != null);
			assertEquals(11, shadowOf(unconnected).getNextStartedActivity().getIntExtra("error_type", 0));
		} finally {
			server = StandInServer.start();
		}
	}

	@Test
	public void leavingWhileFilmingStopsTheMicrophoneAndTheConnection() throws Exception {
		ActivityController<VideoIdFinal> controller = Robolectric.buildActivity(VideoIdFinal.class).setup();
		VideoIdFinal screen = controller.get();
		AtomicInteger played = startFilming(screen, pcm("MLSIG-FIZZ-AD"), true);
		waitFor(() -> played.get() > 0);
		screen.onBackPressed();
		controller.pause().stop().destroy();
		// The microphone stops, the connection closes, and what that does to the upload is no error.
		Thread.sleep(100);
		int heard = played.get();
		Thread.sleep(100);
		assertEquals(heard, played.get());
		assertFalse(screen.streamingServer.isConnected);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A microphone stopped as soon as it starts stops too.
		AudioRecorder.AudioBuffer buffer = new AudioRecorder.AudioBuffer(128, 32768);
		AudioRecorder recorder = new AudioRecorder(RATE, buffer);
		recorder.start();
		recorder.stop();
		waitFor(() -> buffer.poll() == null && buffer.isDrained());
	}

	@Test
	public void leavingDuringTheHeaderProbeLetsTheCameraGoAndTheProbeEndsWithoutIt() throws Exception {
		ActivityController<VideoIdFinal> controller = Robolectric.buildActivity(VideoIdFinal.class).setup();
		VideoIdFinal screen = controller.get();
		screen.findViewById(R.id.btn_videoid).performClick();
		shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
		waitFor(() -> screen.initializingTv.getVisibility() == View.VISIBLE);
		controller.pause();
		assertNull(screen.camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, screen.initializingTv.getVisibility());
	}

	/** The streaming server's greeting as the network hands it over: in two pieces, or cut by a reset. */
	@Test
	public void theGreetingIsReadWholeAndAResetIsAFailure() throws Exception {
		try (ServerSocket streaming = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			for (boolean reset : new boolean[] { false, true }) {
				final AtomicReference<String> heard = new AtomicReference<String>();
				new StreamingServer(InetAddress.getLoopbackAddress().getHostAddress(), streaming.getLocalPort()).connect(new StreamingServer.ConnectionListener() {
					public void onConnected(OutputStream os, String pollingUrl) {
						heard.set("connected to " + pollingUrl);
					}
					public void onFailure() {
						heard.set("failure");
					}
				});
				try (Socket socket = streaming.accept()) {
					socket.getOutputStream().write("{\"callback_url\": \"http://poll.example".getBytes());
					Thread.sleep(100);
					if (reset)
						socket.setSoLinger(true, 0);
					else
						socket.getOutputStream().write("/stream/poll?id=1\"}".getBytes());
				}
				waitFor(() -> heard.get() != null);
				assertEquals(reset ? "failure" : "connected to http://poll.example/stream/poll?id=1", heard.get());
			}
		}
	}

	/** A microphone that carries the text as the bytes of its samples. */
	private static short[] pcm(String text) {
		byte[] bytes = (text.length() % 2 == 0 ? text : text + " ").getBytes();
		short[] samples = new short[bytes.length / 2];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) (bytes[2 * i] << 8 | bytes[2 * i + 1] & 0xff);
		return samples;
	}

	/** A microphone that plays a tone for each character, in the band that stands for it. */
	private static short[] tones(String text) {
		short[] samples = new short[512 * text.length()];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * (2 + StreamingStandIn.BANDS.indexOf(text.charAt(i / 512))) * i / 128));
		return samples;
	}

	/**
	 * Taps the button and films while the microphone plays the samples, after the header probe when
	 * the device has no header file yet; gives the screen it opens.
	 */
	private static Intent film(VideoIdFinal screen, final short[] samples, boolean probe) throws Exception {
		AtomicInteger played = startFilming(screen, samples, probe);
		waitFor(() -> played.get() > 2 * samples.length);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, screen.blueScreenIv.getVisibility());
		waitFor(() -> "Analyzing".equals(text(screen, R.id.upload_progress_tv)));
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps the button, with the microphone playing the samples, and probes the header when asked; gives the count played. */
	private static AtomicInteger startFilming(VideoIdFinal screen, final short[] samples, boolean probe) throws Exception {
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = samples[played.getAndIncrement() % samples.length];
				return size;
			}
		});

		screen.findViewById(R.id.btn_videoid).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.btn_videoid).getVisibility());
		shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
		assertEquals(View.GONE, screen.initializingTv.getVisibility());
		if (probe) {
			waitFor(() -> screen.initializingTv.getVisibility() == View.VISIBLE);
			// the probe clip, as MediaRecorder leaves it
			try (FileOutputStream out = new FileOutputStream(IOUtilities.getExternalFile("melrilia/temp.mp4"))) {
				out.write(start(nal(0x65, 1)));
				out.write(moov(true));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		return played;
	}
}
