/*
 * Records audio as raw 16-bit mono PCM, big-endian, on a worker thread until told to stop: into a
 * file, or (start/stop) into an AudioBuffer that a StreamWriter drains while recording goes on. run
 * opens the file through prepareFile and starts an AudioRecord at the given rate (22050 Hz for a
 * file). It then copies each buffer of samples into the shared DataOutputStream until stopRecording
 * clears isRecording, and finally stops the recorder and closes the stream, which for a buffer marks
 * the audio complete. findAudioRecord is a separate probe for any rate, encoding and channel setting
 * the device accepts.
 */
package com.melrilia.id;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Meant to run on its own thread, with another thread calling stopRecording to end the loop in
 * run.
 */
public class AudioRecorder implements Runnable {
    private final String TAG =  getClass().getSimpleName();

    File f;
    /**
     * True until stopRecording clears it, from any thread; start sets it again before its thread
     * runs, so a stop made at any point after start ends the recording.
     */
    volatile boolean isRecording = true;
    int sampleRate = 22050;
    AudioBuffer audioBuffer;
    /**
     * Created by prepareFile and closed at the end of run; it writes through a
     * BufferedOutputStream into a FileOutputStream on f (or, from start, into the AudioBuffer).
     */
    DataOutputStream dataOutputStream;

    public AudioRecorder(File f){
        this.f=f;
    }

    public AudioRecorder(int sampleRate, AudioBuffer audioBuffer){
        this.sampleRate = sampleRate;
        this.audioBuffer = audioBuffer;
    }

    /**
     * Holds the recorded audio in chunks of up to chunkSize bytes, at most maxChunks of them; a
     * chunk that finds it full is dropped. The recorder writes into it, and close marks the audio
     * complete once the last chunk is in.
     */
    public static class AudioBuffer extends OutputStream {
        private final BlockingQueue<byte[]> chunks;
        private final int chunkSize;
        private volatile boolean complete;

        public AudioBuffer(int maxChunks, int chunkSize) {
            chunks = new LinkedBlockingQueue<byte[]>(maxChunks);
            this.chunkSize = chunkSize;
        }

        @Override
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            byte[] chunk = new byte[len];
            System.arraycopy(b, off, chunk, 0, len);
            if (!chunks.offer(chunk))
                Log.w("AudioBuffer", "full, " + len + " bytes dropped");
        }

        @Override
        public void close() {
            complete = true;
        }

        /** The oldest chunk, or null when none is waiting. */
        public byte[] poll() {
            return chunks.poll();
        }

        /** Whether recording has ended and every chunk has been taken. */
        public boolean isDrained() {
            return complete && chunks.isEmpty();
        }
    }

    /**
     * Records into the buffer on a new thread until stop.
     */
    public void start() {
        audioBuffer.complete = false;
        isRecording = true;
        dataOutputStream = new DataOutputStream(new BufferedOutputStream(audioBuffer, audioBuffer.chunkSize));
        new Thread(this).start();
    }

    public void stop() {
        stopRecording();
    }

    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

    /**
     * Tries all 16 combinations with rate outermost, then 8-bit before 16-bit and mono before
     * stereo, so 8000 Hz 8-bit mono comes first. It returns the first recorder that reaches
     * STATE_INITIALIZED, or null if none does, and the caller must release the returned recorder.
     */
    public AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        Log.d(TAG, "bufferSize: "+bufferSize);
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);
                            
                            Log.d(TAG, "recorder.getState(): "+recorder.getState());
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED){
                            	Log.d(TAG, "recorder initialized...");
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, rate + "Exception, keep trying.",e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void run() {

		try {
			// Any failure to set up the file becomes an unchecked exception, which ends the thread
			// before recording starts.
			if (f != null)
				prepareFile();
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new IllegalStateException("File is unavailable");
		}

        int frequency = sampleRate;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(frequency,
                channelConfiguration, audioEncoding);
        
        Log.d(TAG, "AudioRecorder bufferSizeInBytes: " +minBufferSize);

        AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.CAMCORDER, frequency,
                channelConfiguration, audioEncoding, minBufferSize);

        audioRecord.startRecording();
        short[] tempBuffer = new short[minBufferSize];
        
        while(isRecording)
        {
            // Blocks until samples arrive and returns how many shorts were read; a negative error
            // code makes the copy loop below run zero times.
            int bufferReadResult = audioRecord.read(tempBuffer, 0, minBufferSize);
            for (int idxBuffer = 0; idxBuffer < bufferReadResult; idxBuffer++){
                try {
                    // Each sample goes out as two big-endian bytes with no header, so at 22050 Hz
                    // mono the file grows by 44100 bytes per second.
                    dataOutputStream.writeShort(tempBuffer[idxBuffer]);
                } catch (IOException e) {
					e.printStackTrace();
					throw new IllegalStateException("dataOutputStream.writeShort(tempBuffer[idxBuffer])");
				}
            }
        }

        audioRecord.stop();
        audioRecord.release();
        
        try {
        	// Closing flushes the BufferedOutputStream; without it the last buffered samples would
        	// never reach the file.
        	dataOutputStream.close();
        	Log.d(TAG, "dataOutputStream closed.");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Only clears the flag. run finishes its current read and then stops the recorder and closes
	 * the file, so the file is complete only after run returns.
	 */
	public void stopRecording() {
        isRecording = false;		
	}

    /**
     * Must run before the loop, since it creates the stream the loop writes to; any earlier
     * recording at the same path is replaced.
     */
    private void prepareFile() throws IOException{
        //Delete any previous recording.
        if(f.exists())
            f.delete();

        // Create the new file.
        f.createNewFile();

        // Create a DataOutputStream to write the audio data into the saved file.
        OutputStream os = new FileOutputStream(f);
        BufferedOutputStream bos = new BufferedOutputStream(os);
        dataOutputStream = new DataOutputStream(bos);
    }

}
