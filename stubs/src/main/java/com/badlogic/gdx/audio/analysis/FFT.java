/*
 * Stand-in for libgdx's audio-analysis FFT, which no registry serves: a forward transform of one
 * window of real samples, with the members SpectrogramGenerator calls. The transform itself is
 * commons-math3's FastFourierTransformer; the window length must be a power of two.
 */
package com.badlogic.gdx.audio.analysis;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FFT {

	private final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
	private final float[] real;
	private final float[] imag;

	/** The sample rate only names the frequency of a band; forward does not need it. */
	public FFT(int timeSize, float sampleRate) {
		real = new float[timeSize];
		imag = new float[timeSize];
	}

	/** Transforms timeSize samples; the parts then hold the spectrum, band i at i * rate / timeSize. */
	public void forward(float[] buffer) {
		double[] samples = new double[real.length];
		for (int i = 0; i < samples.length; i++)
			samples[i] = buffer[i];
		Complex[] spectrum = transformer.transform(samples, TransformType.FORWARD);
		for (int i = 0; i < spectrum.length; i++) {
			real[i] = (float) spectrum[i].getReal();
			imag[i] = (float) spectrum[i].getImaginary();
		}
	}

	public float[] getRealPart() {
		return real;
	}

	public float[] getImaginaryPart() {
		return imag;
	}
}
