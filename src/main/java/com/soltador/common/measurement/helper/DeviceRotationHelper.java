package com.soltador.common.measurement.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.soltador.calculation.calibration.AccelerometerCalibrator;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IAccelerometerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the accelerometer vectors (in g) of one unit into a filtered roll about the shaft and a
 * pitch along it, both in radians, for its listeners on the main thread while it is not paused.
 * Roll is 0 with the unit upright (gravity along y).
 */
public class DeviceRotationHelper implements IAccelerometerListener, IMeasureStateListener {

	public interface IRotationListener {
		void onRotationFeedbackValue(DeviceType type, float roll, float pitch);
	}

	private final DeviceType mType;
	private final boolean mUsingFixedPositions;
	private final SampleFilter mFilter = new SampleFilter();
	private final List<IRotationListener> mListeners = new CopyOnWriteArrayList<IRotationListener>();
	private final List<IToleranceLimitListener> mToleranceListeners = new CopyOnWriteArrayList<IToleranceLimitListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile AccelerometerCalibrator mCalibrator;
	private volatile boolean mPaused = true;
	private volatile boolean mStarted = false;

	public DeviceRotationHelper(DeviceType type, boolean usingFixedPositions) {
		mType = type;
		mUsingFixedPositions = usingFixedPositions;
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

	public void setCalibrator(AccelerometerCalibrator calibrator) {
		mCalibrator = calibrator;
	}

	public void addRotationListener(IRotationListener listener) {
		mListeners.add(listener);
	}

	public void addToleranceListener(IToleranceLimitListener listener) {
		mToleranceListeners.add(listener);
	}

	public void removeToleranceListener(IToleranceLimitListener listener) {
		mToleranceListeners.remove(listener);
	}

	@Override
	public void onAccelerometerValue(float x, float y, float z) throws RemoteException {
		if (!mStarted) {
			return;
		}
		AccelerometerCalibrator calibrator = mCalibrator;
		if (calibrator != null) {
			float[] calibrated = calibrator.calibrate(x, y, z);
			x = calibrated[0];
			y = calibrated[1];
			z = calibrated[2];
		}
		mFilter.add(x, y, z);
	}

	/**
	 * @return the filtered roll in radians, NaN without a recent reading
	 */
	public double getMeasuredRoll() {
		double[] mean = mFilter.mean();
		return mean == null ? Double.NaN : Math.atan2(mean[0], mean[1]);
	}

	/**
	 * Filters again with the current filter length and hands roll and pitch to the listeners on the
	 * main thread.
	 */
	public void reapplyMeasuredValues() {
		if (mPaused || !mStarted) {
			return;
		}
		double[] mean = mFilter.mean();
		if (mean == null) {
			return;
		}
		final float roll = (float) Math.atan2(mean[0], mean[1]);
		final float pitch = (float) Math.atan2(mean[2], Math.hypot(mean[0], mean[1]));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPaused) {
					return;
				}
				for (IRotationListener listener : mListeners) {
					listener.onRotationFeedbackValue(mType, roll, pitch);
				}
			}
		});
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		// Without fixed positions no state sets a target angle, so there is no band to report.
	}
}
