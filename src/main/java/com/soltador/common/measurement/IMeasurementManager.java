/*
 * Declares what a sensor activity needs from its measuring engine. It covers lifecycle hooks,
 * registration of result listeners, broadcast methods that push stored or live values to those
 * listeners, and per-unit access to distance and rotation helpers and calibration, keyed by
 * DeviceType.
 */
package com.soltador.common.measurement;

import com.soltador.calculation.ICalculation;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.IStateMachine;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;

/**
 * The measuring engine a sensor activity drives: it owns the state machine and the device helpers
 * the sensor service feeds, and stores the measured values.
 */
public interface IMeasurementManager {

	void onResume();

	void onPause();

	void startMeasuring(boolean newMeasurement);

	void addListener(ICalculationsListener listener);

	void removeListener(ICalculationsListener listener);

	boolean saveMeasuredValues();

	void broadcastValues();

	IStateMachine getStateMachine();

	void setFilterLength(float filterLength);

	IMeasureState getCurrentMeasureState();

	void setLiveValues();

	void broadcastLiveValues();

	/**
	 * Each quantity comes as an S and M pair, one for each side of the shaft, matching the S and M
	 * read-outs of the control fragment.
	 */
	void broadcastValuesForShaftAlignment(double alphaS, double alphaM, double correctionAlphaS,
			double correctionAlphaM, double distanceS, double distanceM, double angleDiffTrimmedS,
			double angleDiffTrimmedM, double distanceDiffTrimmedS, double distanceDiffTrimmedM);

	ICalculation getCalculations();

	void applyMachineSettings(Machine machine);

	/**
	 * Keyed by DeviceType, so the stationary and the movable unit each get their own helper.
	 */
	DeviceDistanceHelper getDeviceDistanceHelper(DeviceType deviceType);

	DeviceRotationHelper getDeviceRotationHelper(DeviceType deviceType);

	/**
	 * Calibration is set per unit, like the helpers that would apply it.
	 */
	void setCalibrationData(DeviceType deviceType, CalibrationData calibrationData);
}
