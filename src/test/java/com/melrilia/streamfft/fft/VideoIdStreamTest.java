package com.melrilia.streamfft.fft;

import static com.melrilia.id.MediaDetectTest.nal;
import static com.melrilia.id.MediaDetectTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melrilia.android.util.Env;
import com.melrilia.id.AudioRecorder;
import com.melrilia.model.DataManager;
import com.melrilia.standin.StandInServer;
import com.melrilia.standin.StreamingStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A clip streamed as VideoIdFinal streams it (StreamingServer, StreamingKernel, AudioRecorder,
 * StreamWriter) to the stand-in, which reads its frames and recognises its audio; PollingHelper
 * then routes the verdict to its callbacks, on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoIdStreamTest {

	/** Robolectric's AudioRecord takes no rate whose minimal buffer is an odd count of bytes, as 22050's is. */
	private static final int RATE = 44100;

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<String>();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_smapling_rate", Integer.toString(RATE)).commit();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void rawAudioIsRecognisedAndTheVideoFramesLeftOut() throws Exception {
		poll(stream(pcm("MLSIG-HARBOR-S1E1"), true));
		assertEquals(Arrays.asList("onNoPacketsFound", "onComplete", "onResultFound(false)"), heard);
		assertEquals("101", DataManager.getInstance().getObject("video_id_search_result"));
	}

	@Test
	public void spectrogramColumnsAreRecognised() throws Exception {
		poll(stream(tones("MLSIG-HARBOR-S1E2"), false));
		assertEquals(Arrays.asList("onNoPacketsFound", "onComplete", "onResultFound(false)"), heard);
		assertEquals("102", DataManager.getInstance().getObject("video_id_search_result"));
	}

	@Test
	public void eachVerdictReachesItsCallback() throws Exception {
		poll(stream(pcm("MLSIG-KITCHEN-S2E5 MLSIG-HARBOR-BTS"), true));
		assertEquals("onResultFound(true)", last());
		assertEquals("103", DataManager.getInstance().getSearchClipsList().get(0).getVideoId());
		assertEquals("104", DataManager.getInstance().getSearchClipsList().get(1).getVideoId());

		poll(stream(pcm("MLSIG-FIZZ-AD"), true));
		assertEquals("onCommercialFound", last());
		String pollingUrl = stream(pcm("NOTHING KNOWN"), true);
		poll(pollingUrl);
		assertEquals("onNoVideosFound", last());
		poll(server.baseUrl() + "/stream/poll?id=0");
		assertEquals("onError", last());

		server.stop();
		server = null;
		poll(pollingUrl);
		assertEquals("onNetworkError", last());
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
		for (int i = 0; i < samples.length; i++) {
			int bin = 2 + StreamingStandIn.BANDS.indexOf(text.charAt(i / 512));
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * bin * i / 128));
		}
		return samples;
	}

	/** Streams a clip as VideoIdFinal does, while the microphone plays the samples; gives its polling URL. */
	private String stream(final short[] microphone, boolean rawAudio) throws Exception {
		heard.clear();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_send_raw_audio", rawAudio).commit();
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					buffer[offset + i] = microphone[played.getAndIncrement() % microphone.length];
				try {
					Thread.sleep(1000L * size / RATE);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});

		final StreamingKernel kernel = new StreamingKernel("stream-kernel.example", 60L);
		kernel.repareStreaming();
		new Thread(kernel).start();
		// what MediaRecorder writes: a frame that holds another video's signature
		new FileOutputStream(kernel.getTargetFileDescriptor()).write(start(nal("MLSIG-KITCHEN-S2E6".getBytes())));

		final StreamingServer streamingServer = new StreamingServer(Env.getApiServerName(), StreamingStandIn.PORT);
		final OutputStream[] connection = new OutputStream[1];
		final String[] pollingUrl = new String[1];
		streamingServer.connect(new StreamingServer.ConnectionListener() {
			public void onConnected(OutputStream os, String url) {
				hear("onConnected");
				connection[0] = os;
				pollingUrl[0] = url;
			}
			public void onFailure() {
				hear("onFailure");
			}
		});
		await(() -> !heard.isEmpty());
		assertEquals(Arrays.asList("onConnected"), heard);
		heard.clear();

		AudioRecorder.AudioBuffer audioBuffer = new AudioRecorder.AudioBuffer(128, 32768);
		AudioRecorder audioRecorder = new AudioRecorder(RATE, audioBuffer);
		audioRecorder.start();
		StreamWriter streamWriter = new StreamWriter(app, kernel, audioBuffer);
		streamWriter.startWriting(connection[0], new StreamWriter.StreamWriterListener() {
			public void onIOError() {
				hear("onIOError");
			}
			public void onComplete() {
				hear("onComplete");
			}
			public void onCancelled() {
				hear("onCancelled");
			}
		});
		await(() -> played.get() > 2 * microphone.length);
		audioRecorder.stop();
		kernel.stopWritingVideoData();
		streamWriter.setVideoDataWriterController(new StreamWriter.VideoFeedListener() {
			public void onNoPacketsFound() {
				hear("onNoPacketsFound");
				streamingServer.close();
				kernel.stopStreaming();
			}
		});
		await(() -> heard.size() >= 2);
		return pollingUrl[0];
	}

	private void poll(String pollingUrl) throws InterruptedException {
		final int before = heard.size();
		new PollingHelper(pollingUrl).startPolling(new PollingHelper.PollingListener() {
			public void onError() {
				hear("onError");
			}
			public void onNetworkError() {
				hear("onNetworkError");
			}
			public void onNoVideosFound() {
				hear("onNoVideosFound");
			}
			public void onCommercialFound() {
				hear("onCommercialFound");
			}
			public void onResultFound(boolean multipleResults) {
				hear("onResultFound(" + multipleResults + ")");
			}
		});
		await(() -> heard.size() > before);
	}

	private void hear(String callback) {
		heard.add(Looper.myLooper() == Looper.getMainLooper() ? callback : callback + " off the UI thread");
	}

	private String last() {
		return heard.get(heard.size() - 1);
	}

	/** Runs what was posted to the UI thread until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 3000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
