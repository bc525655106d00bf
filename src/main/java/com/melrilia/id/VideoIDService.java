/*
 * Starts each header configuration lookup or store on a new thread. Each task, and so its Handler,
 * is built on the calling thread, where the listener is later called.
 */
package com.melrilia.id;

public class VideoIDService {
	
	public final static void getVideoConfigHeader(String key, VideoHeaderConfigGetTask.GetListener listener) {
		VideoHeaderConfigGetTask task = new VideoHeaderConfigGetTask(key, listener);
        Thread thread = new Thread(task);
        thread.start();	
	}
	
	public final static void setVideoConfigHeader(String key, String header, VideoHeaderConfigPostTask.PostListener listener) {
		VideoHeaderConfigPostTask task = new VideoHeaderConfigPostTask(key, header, listener);
        Thread thread = new Thread(task);
        thread.start();	
	}
}
