package com.soltador.common.service;

import android.os.RemoteException;

import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Receives the units a scan finds and the connection state of the connected units.
 */
public interface IConnectionListener {

	void onNewDevice(MeasuringUnit unit) throws RemoteException;

	void onConnectionChanged(DeviceType type, boolean connected) throws RemoteException;
}
