package com.soltador.common.measurement.helper;

import android.os.Handler;
import android.os.Looper;

import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IPhotoDiodeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the detector samples of one unit into a filtered distance in metres and hands it to its
 * listeners on the main thread, as long as it is not paused. Samples of the other unit are ignored;
 * without a calibrator the raw value is taken as metres. NaN means no reading.
 */
public class DeviceDistanceHelper implements IPhotoDiodeListener, IMeasureStateListener {

	public interface IDistanceListener {
		void onDistanceMeasurementValue(DeviceType type, double distance);
	}

	private final DeviceType mType;
	private final SampleFilter mFilter = new SampleFilter();
	private final List<IDistanceListener> mListeners = new CopyOnWriteArrayList<IDistanceListener>();
	private final List<IToleranceLimitListener> mToleranceListeners = new CopyOnWriteArrayList<IToleranceLimitListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile ShaftLaserCalibrator mCalibrator;
	private volatile boolean mPaused = true;
	private volatile boolean mStarted = false;

	public DeviceDistanceHelper(DeviceType type) {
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

	public void setCalibrator(ShaftLaserCalibrator calibrator) {
		mCalibrator = calibrator;
	}

	public void addListener(IDistanceListener listener) {
		mListeners.add(listener);
	}

	public void removeToleranceListener(IToleranceLimitListener listener) {
		mToleranceListeners.remove(listener);
	}

	@Override
	public void onPhotoDiodeValue(DeviceType type, double raw) {
		if (type != mType || !mStarted) {
			return;
		}
		ShaftLaserCalibrator calibrator = mCalibrator;
		mFilter.add(calibrator == null ? raw : calibrator.calibrate(raw));
	}

	/**
	 * @return the filtered distance in metres, NaN without a recent reading
	 */
	public double getDistanceForMeasurement() {
		double[] mean = mFilter.mean();
		return mean == null ? Double.NaN : mean[0];
	}

	/**
	 * Filters again with the current filter length and hands the result to the listeners on the main
	 * thread.
	 */
	public void reapplyMeasuredValues() {
		if (mPaused || !mStarted) {
			return;
		}
		final double distance = getDistanceForMeasurement();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A pause in the meantime drops the value, so no screen gets it after it has paused.
				if (mPaused) {
					return;
				}
				for (IDistanceListener listener : mListeners) {
					listener.onDistanceMeasurementValue(mType, distance);
				}
			}
		});
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		// Free measuring keeps the readings across states.
	}
}
