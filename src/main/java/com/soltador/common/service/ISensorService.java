package com.soltador.common.service;

import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * What the sensor service offers to a bound activity.
 */
public interface ISensorService {

	void registerConnectionListener(IConnectionListener listener) throws RemoteException;

	void unregisterConnectionListener(IConnectionListener listener) throws RemoteException;

	void registerAccelerometerListener(DeviceType type, IAccelerometerListener listener) throws RemoteException;

	void unregisterAccelerometerListener(DeviceType type, IAccelerometerListener listener) throws RemoteException;

	void registerPhotoDiodeListener(IPhotoDiodeListener listener) throws RemoteException;

	void unregisterPhotoDiodeListener(IPhotoDiodeListener listener) throws RemoteException;

	void registerBatteryListener(IBatteryListener listener) throws RemoteException;

	void unregisterBatteryListener(IBatteryListener listener) throws RemoteException;

	void registerCalibrationDataListener(ICalibrationDataListener listener) throws RemoteException;

	void unregisterCalibrationDataListener(ICalibrationDataListener listener) throws RemoteException;

	/**
	 * Sends the calibration data of the connected units to the calibration data listeners.
	 */
	void requestCalibrationData() throws RemoteException;

	/**
	 * Looks for units; each one found is announced through onNewDevice.
	 */
	void scan() throws RemoteException;

	void connect(MeasuringUnit movable, MeasuringUnit stationary) throws RemoteException;

	void disconnect() throws RemoteException;

	void setLaser(MeasuringUnit movable, MeasuringUnit stationary, boolean on) throws RemoteException;
}
