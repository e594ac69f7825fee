package com.soltador.calculation.calibration;

/**
 * Calibration constants of a unit's position-sensitive detector: the raw reading at the centre
 * and the metres per raw step.
 */
public class PsdData {

	private final double mOffset;
	private final double mGain;

	public PsdData(double offset, double gain) {
		mOffset = offset;
		mGain = gain;
	}

	public double getOffset() {
		return mOffset;
	}

	public double getGain() {
		return mGain;
	}
}
