package com.soltador.common.service;

import android.os.RemoteException;

import com.soltador.calculation.calibration.CalibrationData;

/**
 * Receives the factory calibration of a connected unit.
 */
public interface ICalibrationDataListener {

	void onCalibrationData(DeviceType type, CalibrationData data) throws RemoteException;
}
