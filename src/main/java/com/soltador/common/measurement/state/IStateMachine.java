/*
 * Minimal state machine contract, implemented by BaseStateMachine: add listeners, then set states.
 */
package com.soltador.common.measurement.state;

import com.soltador.common.measurement.listener.IMeasureStateListener;

public interface IStateMachine {

	void addListener(IMeasureStateListener listener);

	void setState(IMeasureState state);
}
