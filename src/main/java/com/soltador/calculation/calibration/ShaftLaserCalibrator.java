package com.soltador.calculation.calibration;

/**
 * Turns a raw detector reading into the laser spot's distance from the centre in metres. Every
 * firmware revision sends the same raw format here.
 */
public class ShaftLaserCalibrator {

	private final PsdData mPsdData;

	public ShaftLaserCalibrator(PsdData psdData, String firmwareRevision) {
		mPsdData = psdData;
	}

	/**
	 * @return metres; NaN stays NaN
	 */
	public double calibrate(double raw) {
		return (raw - mPsdData.getOffset()) * mPsdData.getGain();
	}
}
