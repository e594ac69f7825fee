package com.soltador.common.measurement.helper;

import android.os.Handler;
import android.os.Looper;

import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.service.DeviceType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the distance and the rotation helper share: the unit, the filter, the calibrator of type C,
 * the listeners of type L and the start and pause state.
 */
abstract class AbstractDeviceHelper<L, C> {

	protected final DeviceType mType;
	protected final SampleFilter mFilter = new SampleFilter();
	protected final List<L> mListeners = new CopyOnWriteArrayList<L>();
	protected final List<IToleranceLimitListener> mToleranceListeners = new CopyOnWriteArrayList<IToleranceLimitListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	protected volatile C mCalibrator;
	protected volatile boolean mPaused = true;
	protected volatile boolean mStarted = false;

	protected AbstractDeviceHelper(DeviceType type) {
		mType = type;
	}

	public void start() {
		mFilter.clear();
		mStarted = true;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
	}

	public void setFilterLength(float filterLength) {
		mFilter.setFilterLength(filterLength);
	}

	public void setCalibrator(C calibrator) {
		mCalibrator = calibrator;
	}

	public void removeToleranceListener(IToleranceLimitListener listener) {
		mToleranceListeners.remove(listener);
	}

	/**
	 * Runs the delivery to the listeners on the main thread. A pause in the meantime drops it, so no
	 * screen gets a value after it has paused.
	 */
	protected void post(final Runnable delivery) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mPaused) {
					delivery.run();
				}
			}
		});
	}
}
