package com.soltador.common.service;

import android.os.RemoteException;

/**
 * Receives the raw accelerometer vector (in g) of the unit it was registered for.
 */
public interface IAccelerometerListener {

	void onAccelerometerValue(float x, float y, float z) throws RemoteException;
}
