package com.soltador.common.service;

import android.os.RemoteException;

/**
 * Receives the battery level of a unit in percent.
 */
public interface IBatteryListener {

	void onBatteryLevel(DeviceType type, int percent) throws RemoteException;
}
