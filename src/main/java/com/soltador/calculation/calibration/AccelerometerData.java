package com.soltador.calculation.calibration;

/**
 * Calibration constants of a unit's accelerometer: the raw reading at rest (offset) and the
 * factor that scales it to g, per axis.
 */
public class AccelerometerData {

	private final float[] mOffset;
	private final float[] mGain;

	public AccelerometerData(float[] offset, float[] gain) {
		mOffset = offset;
		mGain = gain;
	}

	public float[] getOffset() {
		return mOffset;
	}

	public float[] getGain() {
		return mGain;
	}
}
