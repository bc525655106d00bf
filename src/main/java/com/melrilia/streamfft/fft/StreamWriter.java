/*
 * Writes the clip to the streaming server while it is recorded: the kernel's video packets and
 * the recorder's audio, on a thread of its own, until the kernel has stopped, the audio is
 * complete, everything is sent and a VideoFeedListener has been set (which the caller does when
 * its timer ends). Audio goes as raw 16-bit PCM when the setting pref_send_raw_audio is on, else
 * as the columns of a SpectrogramGenerator. Each frame is a type byte (VIDEO, AUDIO_PCM or
 * AUDIO_SPECTROGRAM), a 4-byte big-endian length and that many bytes: a NAL unit, a chunk of PCM,
 * or a column of 38 big-endian floats. The stream ends when the connection closes. Listeners are
 * called on the UI thread: onNoPacketsFound once all is written, then onComplete; onIOError when a
 * write fails, onCancelled when the thread is interrupted.
 */
package com.melrilia.streamfft.fft;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrilia.id.AudioRecorder;
import com.melrilia.id.AudioSpectrogramParams;
import com.melrilia.id.SpectrogramGenerator;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamWriter {

	private final String TAG = getClass().getSimpleName();

	public static final byte VIDEO = 'V';
	public static final byte AUDIO_PCM = 'A';
	public static final byte AUDIO_SPECTROGRAM = 'S';

	public interface StreamWriterListener {
		void onIOError();
		void onComplete();
		void onCancelled();
	}

	public interface VideoFeedListener {
		void onNoPacketsFound();
	}

	private final StreamingKernel kernel;
	private final AudioRecorder.AudioBuffer audioBuffer;
	private final boolean sendRawAudio;
	private final int sampleRate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile VideoFeedListener videoFeedListener;

	public StreamWriter(Context context, StreamingKernel kernel, AudioRecorder.AudioBuffer audioBuffer) {
		this.kernel = kernel;
		this.audioBuffer = audioBuffer;
		sendRawAudio = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_send_raw_audio", false);
		sampleRate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_smapling_rate", "22050"));
	}

	public void setVideoDataWriterController(VideoFeedListener listener) {
		videoFeedListener = listener;
	}

	public void startWriting(final OutputStream os, final StreamWriterListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					write(new DataOutputStream(new BufferedOutputStream(os)));
					handler.post(new Runnable() {
						public void run() {
							videoFeedListener.onNoPacketsFound();
							listener.onComplete();
						}
					});
				} catch (IOException e) {
					Log.e(TAG, "Writing failed: " + e.getMessage());
					handler.post(new Runnable() {
						public void run() {
							listener.onIOError();
						}
					});
				} catch (InterruptedException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onCancelled();
						}
					});
				}
			}
		}, TAG).start();
	}

	private void write(DataOutputStream out) throws IOException, InterruptedException {
		SpectrogramGenerator spectrogram = null;
		if (!sendRawAudio) {
			spectrogram = new SpectrogramGenerator(new AudioSpectrogramParams(sampleRate));
			spectrogram.startRunLoop();
		}
		try {
			while (true) {
				boolean wrote = false;
				byte[] packet = kernel.nextPacket();
				if (packet != null) {
					writeFrame(out, VIDEO, packet);
					wrote = true;
				}
				byte[] audio = audioBuffer.poll();
				if (audio != null && spectrogram == null)
					writeFrame(out, AUDIO_PCM, audio);
				else if (audio != null)
					spectrogram.addSamplesToQueue(audio);
				for (; spectrogram != null && spectrogram.have_fft_sums(); wrote = true) {
					float[] column = spectrogram.get_next_fft_sum();
					out.writeByte(AUDIO_SPECTROGRAM);
					out.writeInt(4 * column.length);
					for (float value : column)
						out.writeFloat(value);
				}
				if (!wrote && audio == null) {
					// the order matters: each test holds once the ones before it do
					if (videoFeedListener != null && audioBuffer.isDrained() && !kernel.hasPackets()
							&& (spectrogram == null || spectrogram.samplesRemaining() == 0 && !spectrogram.have_fft_sums()))
						break;
					out.flush();
					Thread.sleep(10);
				}
			}
			out.flush();
		} finally {
			if (spectrogram != null)
				spectrogram.stopRunLoop();
		}
	}

	private static void writeFrame(DataOutputStream out, byte type, byte[] data) throws IOException {
		out.writeByte(type);
		out.writeInt(data.length);
		out.write(data);
	}
}
