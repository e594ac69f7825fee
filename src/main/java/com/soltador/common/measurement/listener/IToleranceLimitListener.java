package com.soltador.common.measurement.listener;

import com.soltador.common.service.DeviceType;

/**
 * Told which tolerance band a unit's reading has entered. The source is the helper class that
 * measured it.
 */
public interface IToleranceLimitListener {

	enum ToleranceState {
		EXCELLENT, ACCEPTABLE, OUT_OF_TOLERANCE
	}

	void onToleranceLimitReached(Class source, DeviceType deviceType, ToleranceState state);
}
