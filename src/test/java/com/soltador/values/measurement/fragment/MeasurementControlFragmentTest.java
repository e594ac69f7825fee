/*
 * Runs MeasureActivity and checks the live S and M values, the record button, the measurement list
 * and the tolerance marks it shows. launch writes the preferences, builds the activity and takes
 * its measurement manager. It then pauses the manager and unpauses the helpers, so the test pushes
 * readings itself through readings(). Each test follows the same order: feed readings, click
 * buttons, let the main looper run, then read the views.
 */
package com.soltador.values.measurement.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltador.activity.MeasureActivity;
import com.soltador.common.service.DeviceType;
import com.soltador.values.R;
import com.soltador.values.measurement.ValuesMeasurementManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeasurementControlFragmentTest {

	private ActivityController<MeasureActivity> mController;
	private MeasureActivity mActivity;
	private ValuesMeasurementManager mManager;

	private void launch(boolean auto, boolean tolerance) {
		Context context = RuntimeEnvironment.getApplication();
		// Preferences must be committed before the activity is built. An interval of 100 is set so
		// that automatic recording adds rows within the short sleeps used below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("display_unit", "METRIC")
				.putBoolean("auto_measure", auto).putInt("auto_measure_interval", 100)
				.putBoolean("use_tolerance", tolerance).putFloat("tolerance_value", 0.00005f).commit();
		mController = Robolectric.buildActivity(MeasureActivity.class).setup();
		mActivity = mController.get();
		mManager = mActivity.getMeasurementManager();
		// The test hands the readings on itself in place of the 60 Hz filter thread.
		mManager.onPause();
		// Unpauses each device helper after the manager pause, so values the test feeds are still
		// taken in.
		for (DeviceType type : DeviceType.values()) {
			mManager.getDeviceDistanceHelper(type).setPaused(false);
			mManager.getDeviceRotationHelper(type).setPaused(false);
		}
		// back from machine information: measuring starts
		mActivity.onActivityResult(2, MeasureActivity.RESULT_OK, null);
		idle();
	}

	@After
	public void tearDown() {
		// Pause, stop and destroy end each test's activity before the next one builds its own.
		mController.pause().stop().destroy();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The units send new readings, as the service does, and the filter thread hands them on. */
	private void readings(double s, double m) throws Exception {
		// Two seconds of looper time let the earlier readings leave the filter window before new
		// ones arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (DeviceType type : DeviceType.values()) {
			mManager.getDeviceDistanceHelper(type).onPhotoDiodeValue(type, type == DeviceType.STATIONARY ? s : m);
			// S gets the vector (1, 1, 0) and M gets (0, 1, 0). These show as 45.0° and 0.0° in
			// the first test.
			mManager.getDeviceRotationHelper(type).onAccelerometerValue(type == DeviceType.STATIONARY ? 1 : 0, 1, 0);
		}
		for (DeviceType type : DeviceType.values()) {
			// One pass is enough for the rotation helper, while each distance helper gets 150
			// passes.
			mManager.getDeviceRotationHelper(type).reapplyMeasuredValues();
			// enough passes for the shown offset to finish easing toward its target
			for (int i = 0; i < 150; i++) {
				mManager.getDeviceDistanceHelper(type).reapplyMeasuredValues();
			}
		}
		idle();
	}

	private String text(int side, int id) {
		return ((TextView) mActivity.findViewById(side).findViewById(id)).getText().toString();
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	private ListView list() {
		return mActivity.findViewById(R.id.measurement_table);
	}

	/**
	 * Builds the row directly from the list's adapter, so it works whether or not the ListView has
	 * laid that row out.
	 */
	private String row(int position, int id) {
		ListView list = list();
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void liveValuesFollowZeroHalveAndAbs() throws Exception {
		launch(false, false);
		// 0.001 shows as "1.00 mm" and -0.0005 as "-0.50 mm" in METRIC.
		readings(0.001, -0.0005);
		assertEquals("1.00 mm", text(R.id.s_layout, R.id.distance_value));
		assertEquals("-0.50 mm", text(R.id.m_layout, R.id.distance_value));
		assertEquals("45.0\u00B0", text(R.id.s_layout, R.id.angle_value));
		assertEquals("0.0\u00B0", text(R.id.m_layout, R.id.angle_value));

		// Zero takes the current readings as the reference, so the same readings then show 0.00 mm
		// on both sides.
		click(R.id.zero_button);
		readings(0.001, -0.0005);
		assertEquals("0.00 mm", text(R.id.s_layout, R.id.distance_value));
		assertEquals("0.00 mm", text(R.id.m_layout, R.id.distance_value));

		// With the zero reference of 0.001 and -0.0005, these readings give offsets of 0.001 and
		// 0.001. Halve then shows half of each, 0.50 mm.
		readings(0.002, 0.0005);
		click(R.id.halve_button);
		readings(0.002, 0.0005);
		assertEquals("0.50 mm", text(R.id.s_layout, R.id.distance_value));
		assertEquals("0.50 mm", text(R.id.m_layout, R.id.distance_value));

		// Abs drops the zero and halve adjustments and shows the raw 2.00 and 0.50 mm.
		click(R.id.abs_button);
		readings(0.002, 0.0005);
		assertEquals("2.00 mm", text(R.id.s_layout, R.id.distance_value));
		assertEquals("0.50 mm", text(R.id.m_layout, R.id.distance_value));
	}

	@Test
	public void recordAddsNumberedRowsAndLongPressDeletes() throws Exception {
		launch(false, false);
		assertEquals(mActivity.getString(R.string.MeasureKey), text(R.id.inc_controls, R.id.record_button));
		readings(0.001, -0.0005);
		// Each click stores the current live values as a new row. The rows show numbers without
		// the unit suffix used in the live view.
		click(R.id.record_button);
		readings(0.002, 0.0005);
		click(R.id.record_button);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("2.", row(1, R.id.index));
		assertEquals("2.00", row(1, R.id.value_s));
		assertEquals("0.50", row(1, R.id.value_m));

		// A long press on row 0 opens a confirm dialog. Clicking its positive button deletes that
		// row.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("1.", row(0, R.id.index));
		assertEquals("2.00", row(0, R.id.value_s));
		// After the delete, the remaining row is renumbered "1.", and the manager's own list also
		// starts with the second measurement.
		assertEquals(0.002, mManager.getMeasurements().getMeasurements().get(0).getDistanceS(), 1e-12);
	}

	@Test
	public void automaticRecordingAddsRowsUntilStopped() throws Exception {
		// With auto measure on, the record button offers automatic recording and toggles to a stop
		// label while it runs.
		launch(true, false);
		readings(0.001, -0.0005);
		assertEquals(mActivity.getString(com.soltador.common.R.string.Automatic1Key), text(R.id.inc_controls, R.id.record_button));
		click(R.id.record_button);
		assertEquals(mActivity.getString(R.string.StopAutomaticKey), text(R.id.inc_controls, R.id.record_button));
		assertEquals(0, list().getAdapter().getCount());
		// Real time passes during Thread.sleep, and idle then runs whatever was posted to the main
		// looper in that time. With the interval of 100, at least two rows are expected after 350.
		Thread.sleep(350);
		idle();
		int rows = list().getAdapter().getCount();
		assertTrue(rows >= 2);

		click(R.id.record_button);
		assertEquals(mActivity.getString(com.soltador.common.R.string.Automatic1Key), text(R.id.inc_controls, R.id.record_button));
		// After stopping, the same wait adds no further rows.
		Thread.sleep(300);
		idle();
		assertEquals(rows, list().getAdapter().getCount());
	}

	@Test
	public void toleranceMarksLiveValues() throws Exception {
		launch(false, true);
		// S at 0.00005 sits on the tolerance and shows the visible not-OK mark. M at 0.00002 is
		// inside it and gets the acceptable symbol in green.
		readings(0.00005, 0.00002);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.s_layout).findViewById(R.id.tolerance_mark).getVisibility());
		assertEquals(mActivity.getString(com.soltador.common.R.string.NotOKMark), text(R.id.s_layout, R.id.tolerance_mark));
		TextView markM = mActivity.findViewById(R.id.m_layout).findViewById(R.id.tolerance_mark);
		assertEquals(mActivity.getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey), markM.getText().toString());
		assertEquals(mActivity.getColor(com.soltador.common.R.color.green_mid), markM.getCurrentTextColor());
	}
}
