package com.soltador.calculation.calibration;

/**
 * Detector calibration of the model that ValuesMeasurementManager names; it reads its constants as the other models do.
 */
public class Tksa71Calibrator extends ShaftLaserCalibrator {

	public Tksa71Calibrator(PsdData psdData, String firmwareRevision) {
		super(psdData, firmwareRevision);
	}
}
