/*
 * Records video from the default source into an MPEG-4 file while previewing on this surface. The
 * recorder is configured in the constructor. When the surface is created it gets its output file
 * and preview surface and is prepared; the caller then starts and stops it. startRecording starts
 * only after that preparation succeeded, and says whether it did. stopRecording always releases
 * the recorder, so one view records once.
 */
package com.melrilia.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melrilia.logger.Logger;

import java.io.File;
import java.io.IOException;

public class CamcorderView extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final String TAG = "CamcorderView";
	
	private String outputFile = "/sdcard/temp.mp4";
	private boolean isRecording = false;
	private boolean isPrepared = false;
	private MediaRecorder recorder;
	private SurfaceHolder holder;

	public CamcorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		recorder = new MediaRecorder();
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
		 // Any earlier file at the path is deleted and an empty one is created, so each surface
		 // creation starts a fresh recording file.
		 File file = new File(outputFile);
         if(file.exists()){
                 file.delete();
         }

         //create a new output file
         try 
         {
        	 file.createNewFile();
         } catch (IOException e) {
                 e.printStackTrace();
                 Logger.printMessage(TAG, "*** first catch ***", 11);
         }

        // The output file and the preview surface must both be set before prepare, which is why
        // they come first.
        recorder.setOutputFile(outputFile);
 		recorder.setPreviewDisplay(holder.getSurface());
         
		if(recorder != null){
			try {
				recorder.prepare();
				isPrepared = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	/**
	 * Call this before the surface is created, since surfaceCreated reuses outputFile and prepare
	 * then fixes the target.
	 */
	public void setOutputFile(String path){
		outputFile = path;
		recorder.setOutputFile(path);
	}
	
	/** False when the recorder could not be prepared, so nothing is recorded. */
	public boolean startRecording(){
		if (!isPrepared)
			return false;
		isRecording = true;
		recorder.start();
		return true;
	}
	
	public void stopRecording(){
		
			// stop runs only after a start, since stopping a recorder that never started throws;
			// release runs either way.
			if(isRecording){
				recorder.stop();
				isRecording = false;
				Logger.printMessage(TAG, "*** Recording stopped ***", 11);
			}
			
			recorder.release();
			Logger.printMessage(TAG, "*** Recorder released ***", 11);
		
	}
}
