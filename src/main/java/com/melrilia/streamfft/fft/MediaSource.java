/*
 * The camera input of the capture screen: records the camera's H.264 video, previewed on the
 * Preview, into a file (the header probe) or a file descriptor (a StreamingKernel's), through a
 * VideoRecorder, so that the probe and the stream share one encoder setup. The caller unlocks the
 * camera before initMedia and reconnects it after releaseMedia. stopCapture stops the recorder and
 * releases it; releaseMedia then lets it go.
 */
package com.melrilia.streamfft.fft;

import android.hardware.Camera;
import android.util.Log;

import com.melrilia.view.Preview;
import com.melrilia.view.VideoRecorder;

import java.io.FileDescriptor;
import java.io.IOException;

public class MediaSource {

	private final String TAG = getClass().getSimpleName();

	private final Preview preview;
	private VideoRecorder videoRecorder;

	public MediaSource(Preview preview) {
		this.preview = preview;
	}

	public void initMedia(Camera camera) {
		videoRecorder = new VideoRecorder();
		videoRecorder.setCamera(camera);
		videoRecorder.setSurface(preview.getHolder().getSurface());
	}

	public void prepareOutput(String path) {
		videoRecorder.setFilepath(path);
	}

	public void prepareOutput(FileDescriptor fileDescriptor) {
		videoRecorder.setFileDescriptor(fileDescriptor);
	}

	public void startCapture() {
		try {
			videoRecorder.startRecording();
		} catch (IOException e) {
			Log.e(TAG, "Could not start recording: " + e.getMessage());
		}
	}

	/** Stops the recorder, if one is held. */
	public void stopCapture() {
		if (videoRecorder == null)
			return;
		try {
			videoRecorder.stopRecording();
		} catch (IOException e) {
			Log.e(TAG, "Could not stop recording: " + e.getMessage());
		}
	}

	public void releaseMedia() {
		videoRecorder = null;
	}
}
