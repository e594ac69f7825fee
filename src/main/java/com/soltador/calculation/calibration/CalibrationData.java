package com.soltador.calculation.calibration;

/**
 * The factory calibration a unit sends: detector constants and accelerometer constants.
 */
public class CalibrationData {

	private final PsdData mAlignmentData;
	private final AccelerometerData mAccelerometerData;

	public CalibrationData(PsdData alignmentData, AccelerometerData accelerometerData) {
		mAlignmentData = alignmentData;
		mAccelerometerData = accelerometerData;
	}

	public PsdData getAlignmentData() {
		return mAlignmentData;
	}

	public AccelerometerData getAccelerometerData() {
		return mAccelerometerData;
	}
}
