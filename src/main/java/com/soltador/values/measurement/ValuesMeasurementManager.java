/*
 * Coordinates a values measurement across a stationary (S) and a movable (M) unit, each with a
 * distance helper and a rotation helper. The constructor registers all four helpers and the
 * manager itself on one BaseStateMachine and starts them; onResume and onPause pause or resume the
 * helpers and start or stop a daemon thread that reapplies their filters about every 16 ms. The
 * zero, halve and abs buttons set distance and roll offsets that saveMeasuredValues stores with
 * each new result in ValuesMeasurements before notifying every IValuesListener with that result.
 */
package com.soltador.values.measurement;

import android.content.Context;
import android.os.RemoteException;

import com.soltador.calculation.ICalculation;
import com.soltador.calculation.calibration.AccelerometerCalibrator;
import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.calculation.calibration.PsdData;
import com.soltador.calculation.calibration.ShaftLaserCalibrator;
import com.soltador.calculation.calibration.Tksa71Calibrator;
import com.soltador.common.R;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.measurement.IMeasurementManager;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.FreeMeasuringState;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measurement.state.IStateMachine;
import com.soltador.common.service.DeviceType;
import com.soltador.objects.Machine;
import com.soltador.values.objects.ValuesMeasurementResult;

import java.util.ArrayList;
import java.util.List;

public class ValuesMeasurementManager implements IMeasurementManager, IMeasureStateListener {

	/**
	 * Filled through addListener; each entry gets onValue from broadcastValues.
	 */
	private List<IValuesListener> mValuesListeners = new ArrayList<IValuesListener>();
	private BaseStateMachine mStateMachine;
	private DeviceDistanceHelper mMovableDistanceHelper;
	private DeviceDistanceHelper mStationaryDistanceHelper;
	private DeviceRotationHelper mMovableRotationHelper;
	private DeviceRotationHelper mStationaryRotationHelper;
	/**
	 * Kept in step with the state machine through onNewMeasurementState, and set back on the
	 * machine after each successful save.
	 */
	private IMeasureState mCurrentMeasureState;
	private Context mContext;
	private ValuesMeasurements mValuesMeasurements;

	/**
	 * Non-null only between onResume and onPause; onPause drops the reference after telling the
	 * thread to stop.
	 */
	private UpdateFilterThread mUpdateFilterThread;

	/**
	 * The manager registers itself on the state machine so onNewMeasurementState tracks state
	 * changes; the helpers are started once here and afterwards only paused and resumed.
	 */
	public ValuesMeasurementManager(Context context) {
		this.mContext = context;
		mStateMachine = new BaseStateMachine();

		mMovableRotationHelper = new DeviceRotationHelper(DeviceType.MOVABLE, NOT_USING_FIXED_POSITIONS_IN_VALUES);
		mMovableDistanceHelper = new DeviceDistanceHelper(DeviceType.MOVABLE);

		mStationaryRotationHelper = new DeviceRotationHelper(DeviceType.STATIONARY, NOT_USING_FIXED_POSITIONS_IN_VALUES);
		mStationaryDistanceHelper = new DeviceDistanceHelper(DeviceType.STATIONARY);

		mStateMachine.addListener(mMovableDistanceHelper);
		mStateMachine.addListener(mMovableRotationHelper);
		mStateMachine.addListener(mStationaryDistanceHelper);
		mStateMachine.addListener(mStationaryRotationHelper);
		mStateMachine.addListener(this);

		mValuesMeasurements = new ValuesMeasurements();

		mMovableRotationHelper.start();
		mMovableDistanceHelper.start();
		mStationaryRotationHelper.start();
		mStationaryDistanceHelper.start();
	}

	@Override
	public void onResume() {
		mMovableRotationHelper.setPaused(false);
		mMovableDistanceHelper.setPaused(false);
		mStationaryRotationHelper.setPaused(false);
		mStationaryDistanceHelper.setPaused(false);
		// The null check keeps a second resume from starting another thread while one is still
		// referenced.
		if(mUpdateFilterThread == null){
			mUpdateFilterThread = new UpdateFilterThread();
			mUpdateFilterThread.setDaemon(true);
			mUpdateFilterThread.start();
		}
	}

	@Override
	public void onPause() {
		mMovableRotationHelper.setPaused(true);
		mMovableDistanceHelper.setPaused(true);
		mStationaryRotationHelper.setPaused(true);
		mStationaryDistanceHelper.setPaused(true);
		// Stopping is cooperative: the thread finishes its current pass, including any sleep of up
		// to 16 ms, before run returns, so the field is cleared without waiting for it.
		if(mUpdateFilterThread != null) {
			mUpdateFilterThread.setRunning(false);
			mUpdateFilterThread = null;
		}
	}

	@Override
	public void startMeasuring(boolean newMeasurement) {
		// A false argument leaves the list and the state unchanged; true clears all stored results
		// and puts the machine into a new FreeMeasuringState, also remembered as the current
		// state.
		if (newMeasurement) {
			mValuesMeasurements.restartMeasurement();
			IMeasureState measurementState = new FreeMeasuringState(mStateMachine, 0x2E,
					FreeMeasuringState.class, 0F, R.string.MeasurementNameKey, "",
					com.soltador.values.R.string.MeasureKey);
			mStateMachine.setState(measurementState);
			mCurrentMeasureState = measurementState;
		}
	}

	@Override
	public void addListener(ICalculationsListener iCalculationsListener) {
		// The cast means every registered listener must implement IValuesListener; any other
		// ICalculationsListener fails here with ClassCastException.
		mValuesListeners.add((IValuesListener) iCalculationsListener);
	}

	@Override
	public void removeListener(
			ICalculationsListener iCalculationsListener) {
		mValuesListeners.remove((IValuesListener) iCalculationsListener);
	}

	@Override
	public boolean saveMeasuredValues() {
		Double distanceS = mStationaryDistanceHelper.getDistanceForMeasurement();
		Double distanceM = mMovableDistanceHelper.getDistanceForMeasurement();

		// If either unit has no usable distance (NaN), nothing is stored and no listener is
		// notified.
		if (distanceS.isNaN() | distanceM.isNaN()) return false;

		// Distances are stored with their offsets already subtracted, while rolls go in as
		// measured alongside the roll offsets; e.g. a reading of 1.25 with offset 0.25 stores 1.0.
		mValuesMeasurements.setMeasuredValues(
				distanceS - mDistanceOffsetS,
				distanceM - mDistanceOffsetM,
				mStationaryRotationHelper.getMeasuredRoll(),
				mMovableRotationHelper.getMeasuredRoll(),
				mDistanceOffsetS,
				mDistanceOffsetM, 
				mRollOffsetS,
				mRollOffsetM);

		mStateMachine.setState(mCurrentMeasureState);

		broadcastValues();
		return true;
	}

	@Override
	public void broadcastValues() {
		// getLastMeasurement indexes size - 1, so calling this with no stored results throws
		// IndexOutOfBoundsException; saveMeasuredValues calls it right after adding one.
		ValuesMeasurementResult result = mValuesMeasurements.getLastMeasurement();
		for (IValuesListener listener : mValuesListeners) {
			listener.onValue(result);
		}
	}

	public DeviceDistanceHelper getDeviceDistanceHelper(DeviceType deviceType) {
		if (deviceType == DeviceType.MOVABLE) {
			return mMovableDistanceHelper;
		} else {
			return mStationaryDistanceHelper;
		}
	}

	public DeviceRotationHelper getDeviceRotationHelper(DeviceType deviceType) {
		if (deviceType == DeviceType.MOVABLE) {
			return mMovableRotationHelper;
		} else {
			return mStationaryRotationHelper;
		}
	}

	/**
	 * Picks a distance calibrator by the unit's reported name: a unit named exactly "TKSA 71" gets
	 * a Tksa71Calibrator, any other name a ShaftLaserCalibrator, both built from the alignment
	 * data and that unit's firmware revision. In either branch the rotation helper gets an
	 * AccelerometerCalibrator from the accelerometer data. The context given to the constructor
	 * must be a BaseSensorActivity, since the unit objects come from it.
	 */
	public void setCalibrationData(DeviceType deviceType, CalibrationData calibrationData) {
		AccelerometerCalibrator accelerometerCalibrator;
		PsdData alignmentData;
		BaseSensorActivity baseSensorActivity = (BaseSensorActivity) mContext;
		switch (deviceType) {

			case MOVABLE:
				String firmwareRevisionM = baseSensorActivity.getUnitM().getFirmwareRevision();
				if (baseSensorActivity.getUnitM().getName().equals("TKSA 71")) {
					alignmentData = calibrationData.getAlignmentData();
					Tksa71Calibrator tksa71Calibrator = new Tksa71Calibrator(alignmentData,
							firmwareRevisionM);
					mMovableDistanceHelper.setCalibrator(tksa71Calibrator);
					accelerometerCalibrator = new AccelerometerCalibrator(
							calibrationData.getAccelerometerData());
					mMovableRotationHelper.setCalibrator(accelerometerCalibrator);
				} else {
					alignmentData = calibrationData.getAlignmentData();
					ShaftLaserCalibrator shaftLaserCalibrator = new ShaftLaserCalibrator(
							alignmentData, firmwareRevisionM);
					mMovableDistanceHelper.setCalibrator(shaftLaserCalibrator);
					accelerometerCalibrator = new AccelerometerCalibrator(
							calibrationData.getAccelerometerData());
					mMovableRotationHelper.setCalibrator(accelerometerCalibrator);
				}
				break;
			case STATIONARY:
				String firmwareRevisionS = baseSensorActivity.getUnitS().getFirmwareRevision();
				if (baseSensorActivity.getUnitS().getName().equals("TKSA 71")) {
					alignmentData = calibrationData.getAlignmentData();
					Tksa71Calibrator tksa71Calibrator = new Tksa71Calibrator(alignmentData,
							firmwareRevisionS);
					mStationaryDistanceHelper.setCalibrator(tksa71Calibrator);
					accelerometerCalibrator = new AccelerometerCalibrator(
							calibrationData.getAccelerometerData());
					mStationaryRotationHelper.setCalibrator(accelerometerCalibrator);
				} else {
					alignmentData = calibrationData.getAlignmentData();
					ShaftLaserCalibrator shaftLaserCalibrator = new ShaftLaserCalibrator(
							alignmentData, firmwareRevisionS);
					mStationaryDistanceHelper.setCalibrator(shaftLaserCalibrator);
					accelerometerCalibrator = new AccelerometerCalibrator(
							calibrationData.getAccelerometerData());
					mStationaryRotationHelper.setCalibrator(accelerometerCalibrator);
				}
				break;
			// Any other device type leaves all calibrators as they were.
			default:
				return;
		}

	}

	@Override
	public IStateMachine getStateMachine() {
		return mStateMachine;
	}

	@Override
	public void setFilterLength(float filterLength) {
		// The same filter length goes to all four helpers, which the filter thread reapplies on
		// its next pass.
		mMovableRotationHelper.setFilterLength(filterLength);
		mMovableDistanceHelper.setFilterLength(filterLength);

		mStationaryRotationHelper.setFilterLength(filterLength);
		mStationaryDistanceHelper.setFilterLength(filterLength);
	}

	@Override
	public IMeasureState getCurrentMeasureState() {
		return mCurrentMeasureState;
	}

	@Override
	public void onNewMeasurementState(IMeasureState measurementState) {
		// Called by the state machine, where this manager is registered as a listener, so
		// getCurrentMeasureState reflects changes made outside startMeasuring.
		this.mCurrentMeasureState = measurementState;
	}

	@Override
	public void setLiveValues() {

	}

	@Override
	public void broadcastLiveValues() {

	}

	public ValuesMeasurements getMeasurements() {
		return mValuesMeasurements;
	}

	@Override
	public void broadcastValuesForShaftAlignment(double alphaS, double alphaM,
			double correctionAlphaS, double correctionAlphaM, double distanceS,
			double distanceM, double angleDiffTrimmedS, double angleDiffTrimmedM,
			double distanceDiffTrimmedS, double distanceDiffTrimmedM) {

	}

	@Override
	public ICalculation getCalculations() {
		return null;
	}

	// =========== VALUES CALCULATION STUFF

	// ZERO OFFSET
	private double mDistanceOffsetS = 0;
	private double mDistanceOffsetM = 0;
	private double mRollOffsetS = 0;
	private double mRollOffsetM = 0;

	// Halve condition
	private boolean mHalve = false;

	/**
	 * Takes the current distance and roll of both units as the new zero, so a result saved right
	 * after reads about 0 in distance, and clears the halve flag.
	 */
	public void onZeroButton() {
		mDistanceOffsetM = mMovableDistanceHelper.getDistanceForMeasurement();
		mDistanceOffsetS = mStationaryDistanceHelper.getDistanceForMeasurement();
		mRollOffsetM = mMovableRotationHelper.getMeasuredRoll();
		mRollOffsetS = mStationaryRotationHelper.getMeasuredRoll();
		mHalve = false;
	}

	/**
	 * Moves each distance offset halfway toward the current reading, which halves the stored
	 * distance: offset 0 and reading 0.4 give offset 0.2, so a save stores 0.4 - 0.2 = 0.2. Roll
	 * offsets are untouched.
	 */
	public void onHalveButton() {
		mHalve = true;
		mDistanceOffsetM += (mMovableDistanceHelper.getDistanceForMeasurement() - mDistanceOffsetM) * .5d;
		mDistanceOffsetS += (mStationaryDistanceHelper.getDistanceForMeasurement() - mDistanceOffsetS) * .5d;
	}

	/**
	 * Returns to absolute readings by clearing all four offsets and the halve flag.
	 */
	public void onAbsButton() {
		mRollOffsetM = 0;
		mRollOffsetS = 0;
		mDistanceOffsetS = 0;
		mDistanceOffsetM = 0;
		mHalve = false;
	}

	/**
	 * Removes from the live list held by ValuesMeasurements; the position must be a valid index,
	 * and listeners are not notified.
	 */
	public void onDeleteMeasurement(int position) {
		mValuesMeasurements.getMeasurements().remove(position);
	}

	/**
	 * Sets the four offsets directly, leaving the halve flag as it was.
	 */
	public void restoreSavedOffsets(double distanceOffsetS, double distanceOffsetM, double rollOffsetS, double rollOffsetM){
		mDistanceOffsetS = distanceOffsetS;
		mDistanceOffsetM = distanceOffsetM;
		mRollOffsetS = rollOffsetS;
		mRollOffsetM = rollOffsetM;
	}

	private static final boolean NOT_USING_FIXED_POSITIONS_IN_VALUES = false;

	@Override
	public void applyMachineSettings(Machine machine){
	};

	/**
	 * THREAD TO UPDATE FILTERING (rotation & distance)
	 */
	public class UpdateFilterThread extends Thread{

		private long frameTime = 16; // 60 fps
		private long startTime;
		private long sleepTime;
		private float testX = 0f, testY = 0f; // TEST ONLY
		private boolean mDebug = false;
		/**
		 * volatile so the false written by setRunning from another thread is seen by the loop.
		 */
		private volatile boolean mRunning = true;

		@Override
		public void run(){

			while(mRunning){
				startTime = System.currentTimeMillis();
				// With mDebug set, synthetic accelerometer values are fed in: testX rises by 0.01
				// per pass and wraps below 2, testY is 1 - testX, and the two units receive them
				// swapped.
				if(mDebug){
					testX += 0.01f;
					testX = testX % 2f;
					testY = 1f - testX;
					try {
						mMovableRotationHelper.onAccelerometerValue(testX, testY, 0);
						mStationaryRotationHelper.onAccelerometerValue(testY, testX, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// updating with selected filter length
				mMovableRotationHelper.reapplyMeasuredValues();
				mStationaryRotationHelper.reapplyMeasuredValues();
				mMovableDistanceHelper.reapplyMeasuredValues();
				mStationaryDistanceHelper.reapplyMeasuredValues();
				// Sleeps for what is left of the 16 ms frame: a pass taking 5 ms sleeps 11 ms,
				// while a pass of 16 ms or more skips sleeping and starts the next pass at once.
				sleepTime = (frameTime) - (System.currentTimeMillis() - startTime);
				if(sleepTime > 0){
					// An interrupt only cuts the sleep short; the loop ends only when mRunning
					// turns false.
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void setRunning(boolean running){
			this.mRunning = running;
		}
	}



	/**
	 * Listeners added to the manager must implement this; onValue receives the newest result after
	 * each successful save.
	 */
	public interface IValuesListener extends ICalculationsListener {

		void onValue(ValuesMeasurementResult measurementResult);
		void onValueListUpdate(List<ValuesMeasurementResult> measurements);
	}

}
