package com.soltador.common.measurement.state;

import com.soltador.common.measurement.listener.IMeasureStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current measure state and tells each listener, in the order they were added, about
 * every state set, also when the same state is set again. A null state is kept but not told.
 */
public class BaseStateMachine implements IStateMachine {

	private final List<IMeasureStateListener> mListeners = new CopyOnWriteArrayList<IMeasureStateListener>();
	private IMeasureState mState;

	public BaseStateMachine() {
	}

	@Override
	public void addListener(IMeasureStateListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void setState(IMeasureState state) {
		mState = state;
		if (state == null) {
			return;
		}
		for (IMeasureStateListener listener : mListeners) {
			listener.onNewMeasurementState(state);
		}
	}

	public static String resolveStateName(IMeasureState state) {
		if (state == null) {
			return "null";
		}
		return state.getClass().getSimpleName() + " (" + state.getId() + ")";
	}
}
