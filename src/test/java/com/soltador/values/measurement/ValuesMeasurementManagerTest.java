/*
 * Drives ValuesMeasurementManager directly by feeding distance and accelerometer readings into its
 * per-unit helpers, then recording. Listeners registered in setUp collect every recorded value and
 * every state change, and the tests compare those lists with the manager's own list. The tests
 * show how the zero, halve and abs buttons change what is stored, that a missing, NaN or stale
 * reading is refused, and which measure state is set at start and after each record.
 */
package com.soltador.values.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.service.DeviceType;
import com.soltador.values.R;
import com.soltador.values.objects.ValuesMeasurementResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValuesMeasurementManagerTest {

	private ValuesMeasurementManager mManager;
	/**
	 * Filled from onValue, so it holds each result in the order it was recorded.
	 */
	private final List<ValuesMeasurementResult> mValues = new ArrayList<>();
	private final List<IMeasureState> mStates = new ArrayList<>();

	@Before
	public void setUp() {
		mManager = new ValuesMeasurementManager(RuntimeEnvironment.getApplication());
		// onValueListUpdate is left empty because these tests only compare single recorded values.
		mManager.addListener(new ValuesMeasurementManager.IValuesListener() {
			@Override
			public void onValue(ValuesMeasurementResult measurementResult) {
				mValues.add(measurementResult);
			}

			@Override
			public void onValueListUpdate(List<ValuesMeasurementResult> measurements) {
			}
		});
		mManager.getStateMachine().addListener(new IMeasureStateListener() {
			@Override
			public void onNewMeasurementState(IMeasureState state) {
				mStates.add(state);
			}
		});
		// Starts measuring with a cleared list; the last test shows that true empties the stored
		// measurements.
		mManager.startMeasuring(true);
	}

	/** New readings; the earlier ones leave the one-second filter window first. */
	private void readings(double s, double m) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		mManager.getDeviceDistanceHelper(DeviceType.STATIONARY).onPhotoDiodeValue(DeviceType.STATIONARY, s);
		mManager.getDeviceDistanceHelper(DeviceType.MOVABLE).onPhotoDiodeValue(DeviceType.MOVABLE, m);
		// These gravity vectors give a roll of pi/2 for S and 0 for M in the checks below.
		mManager.getDeviceRotationHelper(DeviceType.STATIONARY).onAccelerometerValue(1, 0, 0);
		mManager.getDeviceRotationHelper(DeviceType.MOVABLE).onAccelerometerValue(0, 1, 0);
	}

	private ValuesMeasurementResult last() {
		return mManager.getMeasurements().getLastMeasurement();
	}

	@Test
	public void recordsReadingsLessTheZeroHalveAndAbsOffsets() throws Exception {
		// The first readings become the zero reference. After zero, S is stored as 0.0015 - 0.001
		// = 0.0005 and M as -0.001 - (-0.002) = 0.001. The S roll stays pi/2 while its roll offset
		// is also recorded as pi/2.
		readings(0.001, -0.002);
		mManager.onZeroButton();
		readings(0.0015, -0.001);
		assertTrue(mManager.saveMeasuredValues());
		assertEquals(0.0005, last().getDistanceS(), 1e-12);
		assertEquals(0.001, last().getDistanceM(), 1e-12);
		assertEquals(Math.PI / 2, last().getRollS(), 1e-6);
		assertEquals(0, last().getRollM(), 1e-6);
		assertEquals(Math.PI / 2, last().getRollOffsetS(), 1e-6);

		// Halve stores half of the zeroed values: 0.0005 / 2 = 0.00025 and 0.001 / 2 = 0.0005.
		mManager.onHalveButton();
		assertTrue(mManager.saveMeasuredValues());
		assertEquals(0.00025, last().getDistanceS(), 1e-12);
		assertEquals(0.0005, last().getDistanceM(), 1e-12);

		// Abs drops the zero reference and stores the raw readings again, with the roll offset
		// back at 0.
		mManager.onAbsButton();
		assertTrue(mManager.saveMeasuredValues());
		assertEquals(0.0015, last().getDistanceS(), 1e-12);
		assertEquals(-0.001, last().getDistanceM(), 1e-12);
		assertEquals(0, last().getRollOffsetS(), 0);

		// Each successful save reaches the listener once, in the same order as the manager's list.
		assertEquals(3, mValues.size());
		assertEquals(mManager.getMeasurements().getMeasurements(), mValues);
	}

	@Test
	public void noReadingOrNaNIsNotStored() throws Exception {
		// A save with no readings at all fails and stores nothing.
		assertFalse(mManager.saveMeasuredValues());
		readings(Double.NaN, 0.001);
		assertFalse(mManager.saveMeasuredValues());
		// Valid readings are given for both units after the failed NaN save.
		readings(0.001, 0.001);
		// the other unit's samples do not count for this one
		mManager.getDeviceDistanceHelper(DeviceType.MOVABLE).onPhotoDiodeValue(DeviceType.STATIONARY, Double.NaN);
		assertTrue(mManager.saveMeasuredValues());
		// Two seconds with no new readings empties the window, so the next save fails again. Only
		// the one valid save is kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(mManager.saveMeasuredValues());
		assertEquals(1, mManager.getMeasurements().getMeasurements().size());
		assertEquals(1, mValues.size());
	}

	@Test
	public void freeMeasuringStateIsSetAtStartAndAgainAfterEachRecord() throws Exception {
		// startMeasuring(true) in setUp reports exactly one state. The id and button text checked
		// here are the ones the test expects for free measuring.
		assertEquals(1, mStates.size());
		IMeasureState state = mManager.getCurrentMeasureState();
		assertEquals(46, state.getId());
		assertEquals(R.string.MeasureKey, state.getButtonText());

		readings(0.001, 0.001);
		mManager.saveMeasuredValues();
		// Recording sets the same free-measuring state again, so the listener sees a second, equal
		// state.
		assertEquals(2, mStates.size());
		assertEquals(state, mStates.get(1));

		// After the state is cleared, startMeasuring(false) reports no new state and keeps the
		// stored measurement.
		mManager.getStateMachine().setState(null);
		mManager.startMeasuring(false);
		assertEquals(2, mStates.size());
		assertEquals(1, mManager.getMeasurements().getMeasurements().size());

		// Starting with true clears the stored measurements.
		mManager.startMeasuring(true);
		assertTrue(mManager.getMeasurements().getMeasurements().isEmpty());
	}
}
