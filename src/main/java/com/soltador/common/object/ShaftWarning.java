package com.soltador.common.object;

import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IBatteryListener;
import com.soltador.common.service.IConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides for each unit whether it is connected, sees the laser and (when backlash is watched)
 * turns only forward, and tells its listeners whenever that changes and again when the screen
 * resumes. In demo mode there is no warning.
 */
public class ShaftWarning implements DeviceDistanceHelper.IDistanceListener, DeviceRotationHelper.IRotationListener,
		IMeasureStateListener {

	/**
	 * Ordered from least to most severe.
	 */
	public enum State {
		STATE_OK, STATE_BACKLASH, STATE_NO_LASER, STATE_NO_CONNECTION
	}

	public interface IWarningListener {
		void onWarning(State state, State s, State m);
	}

	/**
	 * A roll that goes back by more than this (radians) counts as backlash.
	 */
	private static final float BACKLASH_LIMIT = 0.01f;

	private final List<IWarningListener> mListeners = new CopyOnWriteArrayList<IWarningListener>();
	private volatile boolean mDemoMode;
	private volatile boolean mBacklashOn = true;
	private final boolean[] mConnected = new boolean[2];
	private final boolean[] mLaser = new boolean[2];
	private final boolean[] mBacklash = new boolean[2];
	private final float[] mLastRoll = {Float.NaN, Float.NaN};
	private State mS;
	private State mM;
	private State mOverall;

	private final IConnectionListener mConnectionListener = new IConnectionListener() {
		@Override
		public void onNewDevice(MeasuringUnit unit) {
			// A unit being found is no connection yet.
		}

		@Override
		public void onConnectionChanged(DeviceType type, boolean connected) {
			mConnected[type.ordinal()] = connected;
			update();
		}
	};

	private final IBatteryListener mBatteryStub = new IBatteryListener() {
		@Override
		public void onBatteryLevel(DeviceType type, int percent) {
		}
	};

	public IConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	public IBatteryListener getBatteryStub() {
		return mBatteryStub;
	}

	public void addListener(IWarningListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(IWarningListener listener) {
		mListeners.remove(listener);
	}

	public void setDemoMode(boolean demoMode) {
		mDemoMode = demoMode;
		update();
	}

	public void toggleBacklash(boolean on) {
		mBacklashOn = on;
		mBacklash[0] = false;
		mBacklash[1] = false;
		update();
	}

	@Override
	public void onDistanceMeasurementValue(DeviceType type, double distance) {
		mLaser[type.ordinal()] = !Double.isNaN(distance);
		update();
	}

	@Override
	public void onRotationFeedbackValue(DeviceType type, float roll, float pitch) {
		int i = type.ordinal();
		if (mBacklashOn && !Float.isNaN(mLastRoll[i]) && Math.abs(roll - mLastRoll[i]) > BACKLASH_LIMIT) {
			mBacklash[i] = roll < mLastRoll[i];
		}
		if (Float.isNaN(mLastRoll[i]) || Math.abs(roll - mLastRoll[i]) > BACKLASH_LIMIT) {
			mLastRoll[i] = roll;
		}
		update();
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		// A new state starts with a fresh report of the warnings.
		tellAgain();
	}

	/**
	 * Tells the listeners the current state again, changed or not.
	 */
	public void tellAgain() {
		synchronized (this) {
			mOverall = null;
		}
		update();
	}

	private State sideState(int i) {
		if (mDemoMode) {
			return State.STATE_OK;
		}
		if (!mConnected[i]) {
			return State.STATE_NO_CONNECTION;
		}
		if (!mLaser[i]) {
			return State.STATE_NO_LASER;
		}
		return mBacklash[i] ? State.STATE_BACKLASH : State.STATE_OK;
	}

	/**
	 * Tells the listeners when a side's state has changed. The overall state is the most severe
	 * side state.
	 */
	private void update() {
		State s = sideState(DeviceType.STATIONARY.ordinal());
		State m = sideState(DeviceType.MOVABLE.ordinal());
		State overall = s.ordinal() > m.ordinal() ? s : m;
		synchronized (this) {
			if (s == mS && m == mM && overall == mOverall) {
				return;
			}
			mS = s;
			mM = m;
			mOverall = overall;
		}
		for (IWarningListener listener : mListeners) {
			listener.onWarning(overall, s, m);
		}
	}
}
