/*
 * Wraps MediaRecorder to capture H.264 video in MPEG-4 from an already opened camera into a file
 * (or a file descriptor), with a preview on a given surface. Callers set the camera, file path (or
 * descriptor) and surface, and optionally the size, before startRecording. startRecording builds
 * and prepares a new recorder on each call, then starts it. stopRecording closes the output stream and stops and releases that recorder.
 */
package com.melrilia.view;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder {

	private static final String TAG = "VideoRecorder";

	MediaRecorder mRecorder;
	FileOutputStream fos;

	Camera mCamera;
	Surface mSurface;
	String mFilepath;
	FileDescriptor mFileDescriptor;

	/**
	 * These fields are static, so setVideoSize on any instance changes the size used by every
	 * later recording. The default is 800 by 480.
	 */
	private static int VIDEO_WIDTH = 800;
	private static int VIDEO_HEIGHT = 480;
	private static final int FRAME_RATE = 30;
	private static final int BIT_RATE = 800000;

	public void setCamera(Camera cam) {
		mCamera = cam;
	}

	public void setFilepath(String filepath) {
		mFilepath = filepath;
	}

	/** Records into the descriptor instead of a file. */
	public void setFileDescriptor(FileDescriptor fileDescriptor) {
		mFileDescriptor = fileDescriptor;
	}

	public void setSurface(Surface surface) {
		mSurface = surface;
	}
	
	public void setVideoSize(int width, int height) {
		VIDEO_WIDTH = width;
		VIDEO_HEIGHT = height;
	}

	/**
	 * The recorder cannot use the camera until it is unlocked, so this step comes first. It makes
	 * up to 10 attempts, 200 ms apart, which is about 1.8 s of waiting before an IOException is
	 * thrown.
	 */
	private void init() throws IOException {
		boolean unlockSuccess = false;
		final int MAX_TRIES = 10;

		// Unlock the camera so the recorder can use it
		int numTries = 0;
		while (numTries < MAX_TRIES) {
			if (numTries > 0) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException exc) {
					Log.e(TAG, "Interrupted while trying to sleep");
					exc.printStackTrace();
				}
			}
			
			try {
				mCamera.unlock();
				unlockSuccess = true;
				break;
			} catch (RuntimeException exc) {
				Log.e(TAG, "Error trying to unlock camera");
				exc.printStackTrace();
			}
			numTries++;
		}

		if (!unlockSuccess) {
			Log.e(TAG, "Could not unlock camera after multiple tries; will throw IOException");
			throw new IOException("Failed to unlock camera after multiple tries!");
		}

		mRecorder = new MediaRecorder();

		Log.v(TAG,"Doing setCamera(mCamera)");
		mRecorder.setCamera(mCamera);

		// Specify video source
		Log.v(TAG,"Doing setVideoSource");
		mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		
		Log.v(TAG,"Doing setOutputFormat");
		// MediaRecorder requires the output format after the video source and before the output
		// file, size and encoder are set; this sequence follows that order.
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		FileDescriptor output = mFileDescriptor;
		if (output == null) {
		File file = new File(mFilepath);
		File parentDir = file.getParentFile();
        // Missing parent directories are created. Any existing file at the path is replaced by an
        // empty one, so each recording starts from zero bytes.
        if (!parentDir.exists() && !parentDir.mkdirs()){
            throw new IOException("Path to file could not be created. " + parentDir.getAbsolutePath());
        } 
		if(file.exists()) file.delete();
		file.createNewFile();
		
		fos = new FileOutputStream(file);
		output = fos.getFD();
		}

		// Set media config.
		Log.v(TAG,"Doing setOutputFile");
		// The recorder writes through this stream's descriptor, so the stream must stay open until
		// recording stops.
		mRecorder.setOutputFile(output);
		
		Log.v(TAG,"Doing setVideoFrameRate");
		mRecorder.setVideoFrameRate(FRAME_RATE);
		Log.v(TAG,"Doing setVideoEncodingBitRate");
		mRecorder.setVideoEncodingBitRate(BIT_RATE);
		Log.v(TAG,"Doing setVideoSize");
		mRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
		
		Log.v(TAG,"Doing setVideoEncoder");
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		Log.v(TAG,"Doing setPreviewDisplay");
		mRecorder.setPreviewDisplay(mSurface);

		Log.v(TAG,"Doing mRecorder.prepare()");
		// prepare must come last, after every setting, and it can throw IOException.
		mRecorder.prepare();
	}

	// Start recording video
    public synchronized void startRecording() throws IOException {
    	Log.v(TAG, "in startRecording()!");
        // init runs on every call, so a new recorder and output stream are created for each
        // recording. A start that fails, as the IOException it throws, lets go of what init took:
        // the stream, the recorder and the camera.
        boolean started = false;
        try {
            init();
            mRecorder.start();
            started = true;
        } catch (RuntimeException e) {
            throw new IOException("Could not start recording: " + e.getMessage());
        } finally {
            if (!started && mRecorder != null) {
                if (fos != null)
                    fos.close();
                mRecorder.release();
                mCamera.lock();
            }
        }
    }

    // Stop recording
    public void stopRecording() throws IOException {
    	// The stream is closed first, and then the recorder is stopped and released, even when stop
    	// fails because nothing was recorded yet. After this, the recorder cannot be restarted
    	// without another call to startRecording.
    	if (fos != null)
    		fos.close();
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            throw new IOException("No clip was recorded: " + e.getMessage());
        } finally {
            mRecorder.release();
        }
    }
	
}
