package com.soltador.calculation.calibration;

/**
 * Corrects a raw accelerometer vector with the unit's offset and gain per axis.
 */
public class AccelerometerCalibrator {

	private final AccelerometerData mData;

	public AccelerometerCalibrator(AccelerometerData data) {
		mData = data;
	}

	/**
	 * @return the corrected x, y and z in g
	 */
	public float[] calibrate(float x, float y, float z) {
		float[] offset = mData.getOffset();
		float[] gain = mData.getGain();
		return new float[] {(x - offset[0]) * gain[0], (y - offset[1]) * gain[1], (z - offset[2]) * gain[2]};
	}
}
