/*
 * The settings of a SpectrogramGenerator: the window length of its FFT and the sample rate of the
 * audio it is given. SpectrogramGenerator's buffers hold 128 samples, so NFFT stays 128.
 */
package com.melrilia.id;

public class AudioSpectrogramParams {

	public int NFFT = 128;
	public float samplerate;

	public AudioSpectrogramParams(float samplerate) {
		this.samplerate = samplerate;
	}
}
