/*
 * Turns raw 16-bit audio byte chunks into summed spectrogram columns. Callers queue chunks, and a
 * background loop decodes each chunk into samples. Each full window is Hann-weighted, passed
 * through the FFT and reduced to decibel values for bins 2 to 39. Every four such columns are
 * added into one result, which callers drain with have_fft_sums and get_next_fft_sum. The chunk
 * queue and the results are synchronized lists, shared between callers and the loop thread.
 */
package com.melrilia.id;

import android.util.Log;

import com.badlogic.gdx.audio.analysis.FFT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpectrogramGenerator {

	private volatile boolean runloopRunning;

	private FFT my_fft;
	private AudioSpectrogramParams spectrogram_params;

	/**
	 * Number of consecutive columns added into each result, and the number of slots in
	 * last_k_FFTs.
	 */
	private static final int k_FFTs = 4;

	private List audioSampleQueue;
	private int n_samples_seen;
	private float[] sample_buffer;
	private int nFFTs_done;
	private double[][] last_k_FFTs;
	private List fft_sums;
	private double[] hanning_weights;
	/**
	 * Sum of squared window weights; dividing by it removes the energy the window adds before the
	 * decibel conversion.
	 */
	private double hanning_magnitude;

	private void update_many(float[] samples, int n_samples) {
		for (int i=0; i<n_samples; i++) {
			update_single(samples[i]);
        }
	}

	 private void update_single(float sample) {
        sample_buffer[n_samples_seen] = sample;
        n_samples_seen++;

        // A window is processed when the count is at least NFFT and a multiple of NFFT. The count
        // then restarts at zero, so windows never overlap.
        if (n_samples_seen >= spectrogram_params.NFFT && n_samples_seen % spectrogram_params.NFFT == 0) {
        	compute_FFT();
        	n_samples_seen = 0;
        }
	 }
	 
	 public void addSamplesToQueue(byte[] samples) {
		 audioSampleQueue.add(samples);
	 }
	 
	 public int samplesRemaining() {
		 return audioSampleQueue.size();
	 }

	 public SpectrogramGenerator(AudioSpectrogramParams spectrogram_params_in) {
		 spectrogram_params = spectrogram_params_in;
		 
		 n_samples_seen = 0;
	     sample_buffer = new float[spectrogram_params.NFFT];

	     my_fft = new FFT(spectrogram_params.NFFT, spectrogram_params.samplerate);
	     nFFTs_done = 0;

	     compute_hanning_weights();

	     last_k_FFTs = new double[k_FFTs][];

	     fft_sums = Collections.synchronizedList(new ArrayList());
	     
	     audioSampleQueue = Collections.synchronizedList(new ArrayList());
	 }
	 
	 public void startRunLoop() {
		 runloopRunning = true;
		 new Thread() {
		     public void run() {
		         while (runloopRunning) {
		        	 if (audioSampleQueue.size() > 0) {
		        	 	byte samples[] = (byte[])audioSampleQueue.get(0);
		        	 	// big-endian 16-bit samples
		        	 	for (int i = 0; i < samples.length/2.0; i++){
			    	         // Takes the first byte as high and the second as low, giving a signed
			    	         // sample; for example, bytes 0x01, 0x02 give 258 and 0xFF, 0xFE give -2.
			    	         int shortVal  = (short) ((samples[i*2] & 0xFF) <<8 | (samples[i*2+1] & 0xFF));
			    	         SpectrogramGenerator.this.update_single(shortVal);
			    	    } 
		        	 	// The chunk is removed only after all its samples are fed, so
		        	 	// samplesRemaining still counts the chunk in progress.
		        	 	audioSampleQueue.remove(0);
		        	 	Log.d("FFT", "Sample complete, " + audioSampleQueue.size() + " samples remaining.");
		        	 } else {
		                 try {
		                     sleep(10);
		                 } catch (InterruptedException e) {
		                	// An interrupt ends the loop just as stopRunLoop does, and the queue
		                	// is then cleared.
		                	runloopRunning = false;
		                     e.printStackTrace();
		                 }
		             }
		         }
		         audioSampleQueue.clear();
		     }
		 }.start();
	 }
	 
	 public void stopRunLoop() {
		 this.runloopRunning = false;
	 }

	  	private void compute_hanning_weights() {
	    	hanning_weights = new double[this.spectrogram_params.NFFT];
	    	double PI = 3.141592653589;
	    	double M_1 = spectrogram_params.NFFT - 1;
	    	
	    	hanning_magnitude = 0;
	    	
		    for (int i = 0; i < hanning_weights.length; i++) {
				// Hann window over NFFT points: with NFFT 128, M_1 is 127, so the weights are 0 at
				// i=0 and i=127 and near 1 in the middle.
				hanning_weights[i] = 0.5 * ( 1 - Math.cos( (2*PI*i) / M_1 ) );
				hanning_magnitude += hanning_weights[i]*hanning_weights[i];
		    }
		    
	    }

	  	private void compute_FFT() {
	  		assert (n_samples_seen == spectrogram_params.NFFT);
	  		nFFTs_done++;
	        float[] weighted_samples = new float[spectrogram_params.NFFT];
	        for(int i=0; i<spectrogram_params.NFFT; i++) {
	        	float sample = sample_buffer[i];
				weighted_samples[i] = (float)hanning_weights[i] * sample;
			}
	        
		    my_fft.forward(weighted_samples);
		    
		    float[] real_part = my_fft.getRealPart();
		    float[] imag_part = my_fft.getImaginaryPart();

		    int start_freq_idx = 2;
		    int end_freq_idx = 40;
		    int n_values = end_freq_idx - start_freq_idx;
		    
		    double[] spectrogram_col_values = new double[n_values];

			int idx = 0;
			for (int i = start_freq_idx; i < end_freq_idx; i++) {
				double mag = real_part[i] * real_part[i] + imag_part[i] * imag_part[i]; 
				spectrogram_col_values[idx] = 10.0*Math.log(mag/hanning_magnitude)/Math.log(10);
				idx++;
			}

			// Slots cycle 0,1,2,3, so the fourth, eighth and later windows land in slot 3 and
			// trigger a sum of the four latest columns; groups never overlap.
			int my_idx = (nFFTs_done - 1) % k_FFTs;
			last_k_FFTs[my_idx] = spectrogram_col_values;

			if (my_idx == k_FFTs - 1) {
				double[] fft_sum = new double[last_k_FFTs[0].length];

				for (int i = 0; i < fft_sum.length; i++) {
					fft_sum[i] = 0;
					for (int k = 0; k < k_FFTs; k++) {
						fft_sum[i] += last_k_FFTs[k][i];
					}
				}

				fft_sums.add(fft_sum);
			}
		}
	    
		public boolean have_fft_sums() {
			return fft_sums.size() > 0;
		}

		/**
		 * Removes the oldest sum and converts it to floats. Callers should check have_fft_sums
		 * first, because remove(0) on an empty list throws IndexOutOfBoundsException.
		 */
		public float[] get_next_fft_sum() {
			assert (have_fft_sums());
			double[] fft_sum = (double[]) fft_sums.remove(0);
			float[] fft_sum_float = new float[fft_sum.length];
			for (int i = 0; i < fft_sum.length; i++)
				fft_sum_float[i] = (float)fft_sum[i];

			return fft_sum_float;
		}
}
