/*
 * Robolectric tests that drive MeasureActivity the way a user does: pick units or demo mode,
 * return from machine info, then record rows, read the sensor status panel, leave, recreate or
 * resume. Before each test the application's bind to SensorService is routed to one service
 * instance, and the tests also call that instance directly. That is how switching the laser off
 * reaches the activity's units. Nearly every test starts with measure(), which leaves the activity
 * measuring with live readings on both units. Readings arrive asynchronously, so tests poll with
 * waitFor while the main looper runs posted work.
 */
package com.soltador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.activity.ShowInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.SensorService;
import com.soltador.values.GridActivity;
import com.soltador.values.MachineInfoActivity;
import com.soltador.values.TestHelper;
import com.soltador.values.measurement.fragment.MeasurementControlFragment;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	/**
	 * The test application, which holds the ongoing measurement, the preferences, the report
	 * database and the shortcut manager.
	 */
	private Application mApp;
	/**
	 * Created anew for each test and destroyed after it.
	 */
	private SensorService mService;

	@Before
	public void bindSensorService() {
		mApp = RuntimeEnvironment.getApplication();
		mService = Robolectric.setupService(SensorService.class);
		// Any bindService for this component now receives this instance's binder, so
		// MeasureActivity talks to mService and not to a service Robolectric would create itself.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, SensorService.class), mService.onBind(null));
	}

	@After
	public void stopSensorService() {
		// Destroys the service built in bindSensorService, so each test starts with its own.
		mService.onDestroy();
	}

	/**
	 * Opens a new measurement, chooses demo mode or the two units found, and comes back from
	 * machine info, as a new user does.
	 */
	private ActivityController<MeasureActivity> measure(boolean demo) {
		// setup() runs create, start, resume and makes the window visible, so views can be found
		// and clicked at once.
		ActivityController<MeasureActivity> controller = Robolectric.buildActivity(MeasureActivity.class).setup();
		MeasureActivity activity = controller.get();
		// Advances the main looper clock 700 ms so work the activity posted with a delay has run;
		// the next line proves that device selection was started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectDeviceActivity.class.getName(), select.getComponent().getClassName());
		// Robolectric does not launch started activities, so the selection screen is built by hand
		// from the intent MeasureActivity sent, extras included.
		SelectDeviceActivity selection = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
		// Runs posted work so the found-units list is filled before its children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		if (demo) {
			selection.findViewById(R.id.select_demo).performClick();
		} else {
			ViewGroup found = selection.findViewById(R.id.found_units);
			// Exactly two units must be offered; tapping both and then connect yields the
			// SU-1001/MU-2002 pair the tests expect.
			assertEquals(2, found.getChildCount());
			found.getChildAt(0).performClick();
			found.getChildAt(1).performClick();
			selection.findViewById(R.id.select_connect).performClick();
		}
		// Hands the selection's own result code and data to MeasureActivity as if the selection
		// screen had finished.
		returnFrom(controller, select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		// NaN distance means no reading yet, and the fragment's S and M values stay 0 until
		// readings reach it, so this waits for both units to report before going on.
		waitFor(() -> !Double.isNaN(distance(activity, DeviceType.STATIONARY)) && !Double.isNaN(distance(activity, DeviceType.MOVABLE))
				&& fragment(activity).getSDistanceValue() != 0 && fragment(activity).getMDistanceValue() != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After both units report, the activity must have started machine info on its own.
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(MachineInfoActivity.class.getName(), info.getComponent().getClassName());
		// RESULT_OK with an empty intent stands for accepting machine info without choosing a
		// machine.
		returnFrom(controller, info, Activity.RESULT_OK, new Intent());
		return controller;
	}

	/**
	 * The screen that was started covers the measure screen until its result comes back.
	 */
	private static void returnFrom(ActivityController<MeasureActivity> controller, Intent started, int resultCode, Intent data) {
		// Pause, stop and restart match the lifecycle of being covered by the started screen, so
		// onActivityResult runs while the activity is stopped and before onResume, as on a device.
		controller.pause().stop().restart();
		shadowOf(controller.get()).receiveResult(started, resultCode, data);
		controller.resume();
	}

	private static void waitFor(BooleanSupplier condition) {
		// At most 200 rounds of 50 ms, about 10 s in all. Each round sleeps first so other threads
		// can post, then runs what they posted on the main looper.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of letting the loop go on early.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a condition that never held fails here with an assertion.
		assertTrue(condition.getAsBoolean());
	}

	private static double distance(MeasureActivity activity, DeviceType type) {
		// The distance the helper would store for a row of this unit; the tests read NaN as no
		// reading.
		return activity.getMeasurementManager().getDeviceDistanceHelper(type).getDistanceForMeasurement();
	}

	private static MeasurementControlFragment fragment(MeasureActivity activity) {
		return (MeasurementControlFragment) activity.getMeasurementControlFragment();
	}

	private static List<ValuesMeasurementResult> rows(MeasureActivity activity) {
		// The manager's measurement list, which the record button appends to.
		return activity.getMeasurementManager().getMeasurements().getMeasurements();
	}

	private int reportCount() {
		// all(null) is a cursor over every stored report; the resource block closes it even when
		// an assertion fails.
		try (Cursor reports = new ValuesDetailsDAO(mApp).all(null)) {
			return reports.getCount();
		}
	}

	/** A column of the stored report. */
	private String stored(String column) {
		try (Cursor report = new ValuesDetailsDAO(mApp).all(null)) {
			// Reads the first report row only.
			report.moveToFirst();
			return report.getString(report.getColumnIndexOrThrow(column));
		}
	}

	/** The stored report's measurement rows: what the report screen reads after its report row. */
	private int storedRows() {
		try (Cursor rows = new ValuesDetailsDAO(mApp).one(null, Long.parseLong(stored("_id")))) {
			// The cursor from one() holds the report row and then one row per measurement, so 3
			// rows stored give a count of 4 and a result of 3.
			return rows.getCount() - 1;
		}
	}

	/**
	 * Opens the sensor status panel, taps one of its buttons and gives the screen that it started.
	 */
	private static Intent sensorStatus(MeasureActivity activity, int button) {
		// Open the panel and run posted work first, so the panel's buttons exist before one of
		// them is tapped.
		activity.findViewById(R.id.sensor_status_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Whether the dial of the unit's side draws its blue needle.
	 */
	private static boolean needleShown(MeasureActivity activity, int side) {
		View dial = activity.findViewById(side).findViewById(R.id.detector_dial);
		// Uses the dial's laid-out size; a dial not yet laid out has 0 width, and createBitmap
		// refuses that.
		Bitmap bitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
		dial.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A pixel counts as needle when blue exceeds red by over 100: (R 20, B 200) counts, grey
		// (128, 128) gives 0 and does not.
		return Arrays.stream(pixels).anyMatch(p -> Color.blue(p) - Color.red(p) > 100);
	}

	private static void record(MeasureActivity activity) {
		activity.findViewById(R.id.record_button).performClick();
		// Runs the work the tap posted so the new row is in the list before the caller counts it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void demoModeGivesDemoUnitsWithMovingReadings() {
		MeasureActivity activity = measure(true).get();
		assertEquals("Demo 1", activity.getUnitS().getSerialNo());
		assertEquals("Demo 2", activity.getUnitM().getSerialNo());
		// The demo stationary unit must read within 0.0075 of zero.
		assertTrue(Math.abs(distance(activity, DeviceType.STATIONARY)) < 0.0075);
		// Entering the measuring state (46) starts the measurement's analytics.
		assertEquals(46, activity.getMeasurementManager().getCurrentMeasureState().getId());
		// The default 0 means the key was never written, so a positive value shows a start time
		// was recorded.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getLong("MeasurementStartTimeKey", 0) > 0);
	}

	@Test
	public void standInUnitsConnectThroughTheServiceWithTheirCalibration() {
		MeasureActivity activity = measure(false).get();
		assertEquals("SU-1001", activity.getUnitS().getSerialNo());
		assertEquals("MU-2002", activity.getUnitM().getSerialNo());
		// Raw detector steps come out in metres only through the unit's calibration.
		double s = distance(activity, DeviceType.STATIONARY);
		double m = distance(activity, DeviceType.MOVABLE);
		// S must lie in (0.0007, 0.0017) and M in (-0.0013, -0.0003), a positive and a negative
		// reading of different size, one for each unit.
		assertTrue("S " + s, s > 0.0007 && s < 0.0017);
		assertTrue("M " + m, m > -0.0013 && m < -0.0003);
	}

	@Test
	public void sensorStatusShowsConnectionAndBattery() {
		MeasureActivity activity = measure(false).get();
		activity.openSensorStatus();
		shadowOf(Looper.getMainLooper()).idle();
		TextView connectionS = activity.findViewById(R.id.sensor_status_connection_s);
		TextView batteryM = activity.findViewById(R.id.sensor_status_battery_m);
		// Battery level reaches the panel after the connection text, so it is polled until the
		// formatted 64 appears.
		waitFor(() -> batteryM.getText().toString().equals(activity.getString(R.string.SensorStatusBatteryKey, 64)));
		assertEquals(activity.getString(R.string.SensorStatusConnectedKey), connectionS.getText().toString());
	}

	@Test
	public void sensorStatusInformationShowsBothUnits() {
		MeasureActivity activity = measure(false).get();
		// The information button's intent opens ShowInfoActivity, which lists both connected
		// units.
		ShowInfoActivity info = Robolectric.buildActivity(ShowInfoActivity.class, sensorStatus(activity, R.id.sensor_status_information)).setup().get();
		View s = info.findViewById(R.id.info_unit_s);
		View m = info.findViewById(R.id.info_unit_m);
		// Serial, model and firmware joined with spaces, so one comparison checks all three fields
		// of a unit.
		assertEquals("SU-1001 S-1 2.1", text(s, R.id.serial_no) + " " + text(s, R.id.model_no) + " " + text(s, R.id.firmware));
		assertEquals("MU-2002 M-1 2.1", text(m, R.id.serial_no) + " " + text(m, R.id.model_no) + " " + text(m, R.id.firmware));
	}

	@Test
	public void sensorStatusChangesTheUnitsAndMeasuresOn() {
		ActivityController<MeasureActivity> controller = measure(false);
		MeasureActivity activity = controller.get();
		Intent select = sensorStatus(activity, R.id.sensor_status_select_hardware);
		SelectDeviceActivity selection = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
		// The selection labels end with the serial of each unit now connected, which shows the
		// current pair is passed to the selection screen.
		assertTrue(text(selection.getWindow().getDecorView(), R.id.select_stationary).endsWith("SU-1001"));
		assertTrue(text(selection.getWindow().getDecorView(), R.id.select_movable).endsWith("MU-2002"));
		selection.findViewById(R.id.select_demo).performClick();
		returnFrom(controller, select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		// the stand-in's readings leave the filter
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// back to measuring, not on to machine info
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(text(activity.findViewById(R.id.s_layout), R.id.serial_no).endsWith("Demo 1"));
		assertTrue(text(activity.findViewById(R.id.m_layout), R.id.serial_no).endsWith("Demo 2"));
		// demo readings in metres, with no calibration of the units before
		waitFor(() -> Math.abs(distance(activity, DeviceType.STATIONARY)) < 0.003);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void standInNeedlesShowAfterMachineInfoWithoutMeasureTap() {
		// Machine info is finished inside measure(); this test taps nothing further before
		// checking the dials.
		MeasureActivity activity = measure(false).get();
		// One second of looper time lets the dials redraw with the latest readings.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Native graphics mode makes draw() produce real pixels, which needleShown scans.
		assertTrue(needleShown(activity, R.id.s_layout));
		assertTrue(needleShown(activity, R.id.m_layout));
	}

	/** On a phone the screen turns to landscape, where each unit's distance and roll angle show whole. */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneInLandscapeShowsEachReadingWhole() {
		MeasureActivity activity = measure(false).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity asks for sensor landscape on this phone-sized configuration.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		for (int side : new int[] {R.id.s_layout, R.id.m_layout}) {
			for (int id : new int[] {R.id.distance_value, R.id.angle_value}) {
				TextView reading = activity.findViewById(side).findViewById(id);
				Rect shown = new Rect();
				assertTrue(reading.getGlobalVisibleRect(shown));
				// The visible rect must be as tall as the text layout plus padding; a smaller
				// value would mean the reading is clipped.
				assertEquals(reading.getLayout().getHeight() + reading.getTotalPaddingTop() + reading.getTotalPaddingBottom(), shown.height());
			}
		}
	}

	@Test
	public void withoutLaserNoRowIsStoredAndTheStatusSaysSo() {
		MeasureActivity activity = measure(false).get();
		activity.openSensorStatus();
		// Switches the laser off on both units through the same service instance the activity is
		// bound to.
		mService.setLaser(activity.getUnitM(), activity.getUnitS(), false);
		// The distance turning NaN shows the activity has seen the laser loss before the record
		// tap.
		waitFor(() -> Double.isNaN(distance(activity, DeviceType.STATIONARY)));
		record(activity);
		// A tap without a reading adds no row.
		assertEquals(0, rows(activity).size());
		TextView connectionS = activity.findViewById(R.id.sensor_status_connection_s);
		waitFor(() -> connectionS.getText().toString().equals(activity.getString(R.string.SensorStatusNoLaserKey)));
	}

	/** Main menu draws the screen's miniature for the shortcut: under native graphics too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backWithRowsSavesTheReportAndAddsTheResumeShortcut() {
		// commit() writes at once, so the new measurement reads this company when it is created.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("company", "Mill 3").commit();
		MeasureActivity activity = measure(true).get();
		record(activity);
		record(activity);
		assertEquals(2, rows(activity).size());
		// The back text on screen takes the same path as back: it finishes with RESULT_OK, stores
		// one report and adds a dynamic shortcut with id "resume".
		activity.findViewById(R.id.back_text).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, reportCount());
		// The ongoing measurement kept in the application carries the company from the preference.
		assertEquals("Mill 3", ((TksaApplication) mApp).getOngoingMeasurement().getCompany().getCompany());
		assertEquals("resume", mApp.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getId());
	}

	@Test
	public void backWithoutRowsSavesNothing() {
		MeasureActivity activity = measure(true).get();
		// With no rows, leaving stores no report and adds no shortcut.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(0, reportCount());
		assertTrue(mApp.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
	}

	@Test
	public void recreatingKeepsRowsOffsetsAndState() throws InterruptedException {
		ActivityController<MeasureActivity> controller = measure(false);
		MeasureActivity activity = controller.get();
		// Zeroing sets the distance offset that the next recorded row carries.
		activity.findViewById(R.id.zero_button).performClick();
		record(activity);
		double offsetS = rows(activity).get(0).getDistanceOffsetS();
		// The offset the fragment shows, which must survive recreation unchanged.
		double shownOffsetS = fragment(activity).getDistanceOffsetS();

		// Readings posted before the pause reach the old screen while it is still there.
		controller.pause();
		// Gives threads delivering readings time to post before idle runs those posts.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation builds a new MeasureActivity from the saved state; resume brings it to the
		// foreground.
		controller.recreate().resume();
		MeasureActivity recreated = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(recreated).size());
		assertEquals(46, recreated.getMeasurementManager().getCurrentMeasureState().getId());
		// Delta 0: the restored offset must be exactly the one shown before.
		assertEquals(shownOffsetS, fragment(recreated).getDistanceOffsetS(), 0);
		// The units reconnect and the next row is stored with the same offset.
		waitFor(() -> !Double.isNaN(distance(recreated, DeviceType.STATIONARY)));
		record(recreated);
		assertEquals(2, rows(recreated).size());
		// The new row's offset must match the first row's within 1e-4, so the zero point was kept
		// across recreation.
		assertEquals(offsetS, rows(recreated).get(1).getDistanceOffsetS(), 1e-4);
	}

	@Test
	public void resumeFromTheGridHandsBackRowsAndUnits() {
		MeasureActivity activity = measure(true).get();
		record(activity);
		record(activity);
		activity.findViewById(R.id.back_text).performClick();
		// Opening the shortcut's intent starts GridActivity, which in turn starts MeasureActivity
		// to go on with the saved report.
		GridActivity grid = Robolectric.buildActivity(GridActivity.class,
				mApp.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent()).setup().get();
		MeasureActivity resumed = Robolectric.buildActivity(MeasureActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		assertEquals(2, rows(resumed).size());
		// Delta 0: the rows come back with exactly the stored distances.
		assertEquals(rows(activity).get(1).getDistanceS(), rows(resumed).get(1).getDistanceS(), 0);
		assertEquals("Demo 2", resumed.getUnitM().getSerialNo());
		waitFor(() -> !Double.isNaN(distance(resumed, DeviceType.STATIONARY)));
		record(resumed);
		resumed.onBackPressed();
		// Two rows saved before plus the one recorded after resuming are stored together: 3.
		assertEquals(3, storedRows());
	}

	@Test
	public void machinePickedInMachineInfoGivesTheMarksAndTheReport() {
		// Returns the uuid of the inserted machine, compared with the stored report at the end.
		String uuid = TestHelper.insertMachine("Pump A-101", "QR-P");
		ActivityController<MeasureActivity> controller = measure(true);
		MeasureActivity activity = controller.get();
		activity.findViewById(R.id.right_action).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MachineInfoActivity info = Robolectric.buildActivity(MachineInfoActivity.class, intent).setup().get();
		info.findViewById(R.id.machine_pick).performClick();
		// Picks the first entry of the machine list dialog.
		shadowOf(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		// Waits until choosing the machine has filled the id field.
		TestHelper.waitFor(() -> TestHelper.text(info, R.id.machine_id_edit).length() > 0);
		// Done finishes machine info with a result that carries the chosen machine back.
		shadowOf(info).clickMenuItem(R.id.action_done);
		returnFrom(controller, intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		record(activity);

		ListView list = activity.findViewById(R.id.measurement_table);
		String shown = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.value_s)).getText().toString();
		// The mark follows the tolerance checked below: |S| under 0.0001 (say 0.00005) should end
		// with the acceptable symbol; 0.0002 should end with the not-OK mark.
		assertTrue(shown, shown.endsWith(activity.getString(Math.abs(rows(activity).get(0).getDistanceS()) < 0.0001
				? R.string.ToleranceAcceptableSymbolKey : R.string.NotOKMark)));
		activity.onBackPressed();
		assertEquals("Pump A-101", stored("machineid"));
		assertEquals(uuid, stored("machineUuid"));
		// The stored tolerance column is text, so it is parsed and compared within 1e-9.
		assertEquals(0.0001, Double.parseDouble(stored("tolerance")), 1e-9);
	}
}
