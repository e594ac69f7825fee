package com.soltador.common.measurement.listener;

import com.soltador.common.measurement.state.IMeasureState;

/**
 * Told by the state machine about every state it is set to.
 */
public interface IMeasureStateListener {

	void onNewMeasurementState(IMeasureState state);
}
