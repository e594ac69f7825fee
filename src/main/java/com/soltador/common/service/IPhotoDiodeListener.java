package com.soltador.common.service;

import android.os.RemoteException;

/**
 * Receives raw detector samples of both units. The raw value is turned into metres by the unit's
 * calibrator; a demo unit sends metres, which pass through unchanged. NaN means no laser spot.
 */
public interface IPhotoDiodeListener {

	void onPhotoDiodeValue(DeviceType type, double raw) throws RemoteException;
}
