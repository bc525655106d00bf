/*
 * The settings of a SpectrogramGenerator: the window length of its FFT, which is also the length
 * of its sample buffer, and the sample rate of the audio it is given.
 */
package com.melrilia.id;

public class AudioSpectrogramParams {

	public int NFFT = 128;
	public float samplerate;

	public AudioSpectrogramParams(float samplerate) {
		this.samplerate = samplerate;
	}
}
