package com.soltador.common.measurement.helper;

import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IPhotoDiodeListener;

/**
 * Turns the detector samples of one unit into a filtered distance in metres and hands it to its
 * listeners on the main thread, as long as it is not paused. Samples of the other unit are ignored;
 * without a calibrator the raw value is taken as metres. NaN means no reading.
 */
public class DeviceDistanceHelper extends AbstractDeviceHelper<DeviceDistanceHelper.IDistanceListener, ShaftLaserCalibrator>
		implements IPhotoDiodeListener, IMeasureStateListener {

	public interface IDistanceListener {
		void onDistanceMeasurementValue(DeviceType type, double distance);
	}

	public DeviceDistanceHelper(DeviceType type) {
		super(type);
	}

	public void addListener(IDistanceListener listener) {
		mListeners.add(listener);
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
		post(new Runnable() {
			@Override
			public void run() {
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
