/*
 * Records audio as raw 16-bit mono PCM into a file on a worker thread until told to stop. run
 * opens the file through prepareFile and starts an AudioRecord at a fixed 22050 Hz. It then copies
 * each buffer of samples into the shared DataOutputStream until stopRecording clears isRecording,
 * and finally stops the recorder and closes the stream. findAudioRecord is a separate probe for
 * any rate, encoding and channel setting the device accepts.
 */
package com.melrilia.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrilia.request.RequestProcessor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Meant to run on its own thread, with another thread calling stopRecording to end the loop in
 * run.
 */
public class AudioRecorder implements Runnable {
    private final String TAG =  getClass().getSimpleName();

    File f;
    /**
     * run sets this true just before its loop, so a stopRecording call made before that point is
     * overwritten and has no effect.
     */
    boolean isRecording;
    Context context = RequestProcessor.getInstance().getAppContext();
    /**
     * Created by prepareFile and closed at the end of run; it writes through a
     * BufferedOutputStream into a FileOutputStream on f.
     */
    DataOutputStream dataOutputStream;

    public AudioRecorder(File f){
        this.f=f;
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
			prepareFile();
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new IllegalStateException("File is unavailable");
		}
		
		// The sampling rate preference is read, but a fixed rate is used.
		PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_smapling_rate", "22050");
		
        int frequency = 22050;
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
        
        isRecording = true; // set our flag to indicate we are recording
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
