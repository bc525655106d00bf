/*
 * Takes the H.264 video out of the MP4 byte stream that MediaRecorder writes while it records, so
 * that it can be streamed as it comes. repareStreaming opens a pipe whose write end
 * (getTargetFileDescriptor) becomes the recorder's output. run reads the other end on its own
 * thread, skips the boxes before mdat and queues each length-prefixed NAL unit as a packet for the
 * StreamWriter, after the SPS and PPS that the header probe left in MediaDetect, since a stream has
 * no moov atom to carry them. stopWritingVideoData stops the queueing (what the recorder still
 * writes is read and dropped, so that it never waits on a full pipe); stopStreaming ends the thread
 * and closes the pipe, as does the time limit.
 */
package com.melrilia.streamfft.fft;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.melrilia.id.MediaDetect;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StreamingKernel implements Runnable {

	private final String TAG = getClass().getSimpleName();

	private final String name;
	private final long deadline;
	private ParcelFileDescriptor[] pipe;
	private final Queue<byte[]> packets = new ConcurrentLinkedQueue<byte[]>();
	private volatile boolean writingVideoData = true;
	private volatile boolean streaming = true;

	/**
	 * The name names the kernel's thread; it streams for maxSeconds at most.
	 */
	public StreamingKernel(String name, long maxSeconds) {
		this.name = name;
		this.deadline = System.currentTimeMillis() + 1000 * maxSeconds;
	}

	public void repareStreaming() {
		try {
			pipe = ParcelFileDescriptor.createPipe();
		} catch (IOException e) {
			Log.e(TAG, "Could not open the pipe: " + e.getMessage());
		}
		if (MediaDetect.spsDataLength > 0 && MediaDetect.ppsDataLength > 0) {
			packets.add(MediaDetect.spsData);
			packets.add(MediaDetect.ppsData);
		}
	}

	public FileDescriptor getTargetFileDescriptor() {
		return pipe[1].getFileDescriptor();
	}

	@Override
	public void run() {
		Thread.currentThread().setName(name);
		InputStream in = new FileInputStream(pipe[0].getFileDescriptor());
		try {
			// the boxes before the media data: ftyp, and the free space a file keeps for its moov
			byte[] header = new byte[8];
			for (readFully(in, header); !new String(header, 4, 4).equals("mdat"); readFully(in, header))
				readFully(in, new byte[MediaDetect.readInt(header, 0) - 8]);
			if (MediaDetect.readInt(header, 0) == 1)
				readFully(in, new byte[8]);

			byte[] length = new byte[4];
			while (writingVideoData) {
				readFully(in, length);
				byte[] nal = new byte[MediaDetect.readInt(length, 0)];
				readFully(in, nal);
				if (writingVideoData)
					packets.add(nal);
			}
			for (byte[] rest = new byte[4096];;)
				readSome(in, rest, 0, rest.length);
		} catch (IOException e) {
			Log.d(TAG, "Streaming ended: " + e.getMessage());
		} finally {
			stopStreaming();
		}
	}

	public void stopWritingVideoData() {
		writingVideoData = false;
	}

	public void stopStreaming() {
		writingVideoData = false;
		streaming = false;
		if (pipe == null)
			return;
		for (ParcelFileDescriptor end : pipe) {
			try {
				end.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The oldest packet not yet written, or null. */
	byte[] nextPacket() {
		return packets.poll();
	}

	/** Whether packets may still come: queued ones, or the recorder's while writing goes on. */
	boolean hasPackets() {
		return writingVideoData || !packets.isEmpty();
	}

	private void readFully(InputStream in, byte[] buffer) throws IOException {
		for (int done = 0; done < buffer.length;)
			done += readSome(in, buffer, done, buffer.length - done);
	}

	/**
	 * Reads what has come, at least a byte: at the end of what the recorder has written so far it
	 * waits for more, until stopStreaming or the time limit.
	 */
	private int readSome(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		int read;
		while ((read = in.read(buffer, offset, length)) <= 0) {
			if (!streaming || System.currentTimeMillis() > deadline)
				throw new EOFException("stopped");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		return read;
	}
}
