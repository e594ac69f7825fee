package com.soltador.common.measurement.helper;

import android.os.RemoteException;

import com.soltador.calculation.calibration.AccelerometerCalibrator;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IAccelerometerListener;

/**
 * Turns the accelerometer vectors (in g) of one unit into a filtered roll about the shaft and a
 * pitch along it, both in radians, for its listeners on the main thread while it is not paused.
 * Roll is 0 with the unit upright (gravity along y).
 */
public class DeviceRotationHelper extends AbstractDeviceHelper<DeviceRotationHelper.IRotationListener, AccelerometerCalibrator>
		implements IAccelerometerListener, IMeasureStateListener {

	public interface IRotationListener {
		void onRotationFeedbackValue(DeviceType type, float roll, float pitch);
	}

	private final boolean mUsingFixedPositions;

	public DeviceRotationHelper(DeviceType type, boolean usingFixedPositions) {
		super(type);
		mUsingFixedPositions = usingFixedPositions;
	}

	public void addRotationListener(IRotationListener listener) {
		mListeners.add(listener);
	}

	public void addToleranceListener(IToleranceLimitListener listener) {
		mToleranceListeners.add(listener);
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
		post(new Runnable() {
			@Override
			public void run() {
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
