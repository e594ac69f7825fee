/*
 * Robolectric tests of the machine library screen. Each test inserts machines, and one also a
 * report, through the test helper and the providers. It then opens the activity and drives its
 * list, fields and dialogs. Finally it reads rows back through the machines provider to check what
 * was stored. waitFor covers the lists and fields that fill asynchronously.
 */
package com.soltador.activity;

import static com.soltador.values.TestHelper.insertMachine;
import static com.soltador.values.TestHelper.text;
import static com.soltador.values.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.R;
import com.soltador.common.fragment.EditTolerancesFragment;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.values.persistence.providers.reports.ReportsProvider;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MachineLibraryActivityTest {

	@Before
	public void metricUnits() {
		// METRIC resolves to itself whatever the locale, so tolerance text such as "0.10" is
		// checked in millimetres with the metric fraction digits.
		ValueFormatter.getInstance(RuntimeEnvironment.getApplication()).setDisplayUnit(ValueFormatter.DisplayUnit.METRIC);
	}

	/**
	 * Looks up one machine by its uuid appended to the machines URI. The cursor is placed on its
	 * first row so callers can read columns directly.
	 */
	private static Cursor machine(String uuid) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid), null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Starts the activity and waits until the machine list holds count rows, then clicks the row
	 * at position. It returns once the machine id field is filled, which shows the details have
	 * loaded.
	 */
	private static MachineLibraryActivity openMachine(int position, int count) {
		MachineLibraryActivity library = Robolectric.buildActivity(MachineLibraryActivity.class).setup().get();
		ListView machines = library.findViewById(R.id.machine_list);
		waitFor(() -> machines.getAdapter().getCount() == count);
		shadowOf(machines).performItemClick(position);
		waitFor(() -> text(library, R.id.machine_id_edit).length() > 0);
		return library;
	}

	@Test
	public void listsSearchesAndShowsAMachineWithItsReports() {
		String pump = insertMachine("Pump 1", null);
		insertMachine("Fan 2", null);
		ContentValues report = new ContentValues();
		report.put("name", "Alignment A");
		report.put("machineUuid", pump);
		report.put("machineid", "Pump 1");
		report.put("unread", 1);
		long reportId = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(ReportsProvider.REPORTS_URI, report).getLastPathSegment());

		MachineLibraryActivity library = Robolectric.buildActivity(MachineLibraryActivity.class).setup().get();
		ListView machines = library.findViewById(R.id.machine_list);
		waitFor(() -> machines.getAdapter().getCount() == 2);
		assertEquals(2, machines.getAdapter().getCount());
		((SearchView) library.findViewById(R.id.machine_search)).setQuery("pum", false);
		waitFor(() -> machines.getAdapter().getCount() == 1);
		assertEquals(1, machines.getAdapter().getCount());
		shadowOf(machines).performItemClick(0);
		ListView reports = library.findViewById(R.id.report_list);
		// The report list fills after the click, so the test waits for both the list and the id
		// field before reading either.
		waitFor(() -> reports.getAdapter().getCount() == 1 && text(library, R.id.machine_id_edit).length() > 0);

		assertEquals("Pump 1", text(library, R.id.machine_id_edit));
		assertEquals("0.10", text(library, R.id.tolerance_value));
		assertEquals(View.VISIBLE, library.findViewById(R.id.adjustment_method).getVisibility());
		assertEquals(1, reports.getAdapter().getCount());
		assertEquals("Alignment A", ((Cursor) reports.getAdapter().getItem(0)).getString(((Cursor) reports.getAdapter().getItem(0)).getColumnIndex("name")));
		shadowOf(reports).performItemClick(0);
		// The expected id is the one parsed from the last path segment of the inserted report URI.
		Intent opened = shadowOf(library).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(reportId, opened.getLongExtra("EXTRA_REPORT_ID", -1));
	}

	@Test
	public void editsAreSavedAndStartMeasurementReturnsTheMachine() {
		String uuid = insertMachine("Pump 1", null);
		MachineLibraryActivity library = openMachine(0, 1);
		((EditText) library.findViewById(R.id.machine_id_edit)).setText("Pump 1B");
		library.findViewById(R.id.tolerance_checkbox).performClick();
		// Idling the main looper lets the pending save run, so the row read back shows the new id
		// and usesToleranceCheck 0.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor row = machine(uuid);
		assertEquals("Pump 1B", row.getString(row.getColumnIndex("machineid")));
		assertEquals(0, row.getInt(row.getColumnIndex("usesToleranceCheck")));

		library.findViewById(R.id.start_measurement).performClick();
		// Starting a measurement finishes the activity with RESULT_OK and the edited machine as a
		// parcelable extra.
		waitFor(library::isFinishing);
		assertTrue(library.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
		ValuesMachine selected = shadowOf(library).getResultIntent().getParcelableExtra("EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT");
		assertEquals(uuid, selected.getMachineUuid());
		assertEquals("Pump 1B", selected.getMachineId());
	}

	@Test
	public void toleranceLevelTightensWithSpeedAndIsStoredByIndex() {
		EditTolerancesFragment.ToleranceLevels[] levels = EditTolerancesFragment.ToleranceLevels.values();
		// Each level must be stricter than the one before in both offset and angle, so values()
		// runs from loosest to tightest.
		for (int i = 1; i < levels.length; i++) {
			assertTrue(levels[i].offset < levels[i - 1].offset && levels[i].angle < levels[i - 1].angle);
		}
		String uuid = insertMachine("Pump 1", null);
		MachineLibraryActivity library = openMachine(0, 1);
		library.findViewById(R.id.edit_tolerances).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the fourth list entry stores index 3 together with that level's offset and
		// angle. These are read back as doubles and compared within 1e-12.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
		Cursor row = machine(uuid);
		assertEquals(3, row.getInt(row.getColumnIndex("toleranceIndex")));
		assertEquals(levels[3].offset, row.getDouble(row.getColumnIndex("toleranceOffset")), 1e-12);
		assertEquals(levels[3].angle, row.getDouble(row.getColumnIndex("toleranceAngle")), 1e-12);
	}

	@Test
	public void qrCodeOfAnotherMachineIsRefused() {
		insertMachine("Fan 2", "QR-1");
		String pump = insertMachine("Pump 1", null);
		// Opens the second row, which the final assertions expect to be Pump 1. QR-1 already
		// belongs to Fan 2.
		MachineLibraryActivity library = openMachine(1, 2);
		for (String code : new String[]{"QR-1", "QR-2"}) {
			library.findViewById(R.id.qr_assign).performClick();
			Barcode barcode = new Barcode();
			barcode.rawValue = code;
			// Answers the scan activity started by the click with a barcode carrying the current
			// code.
			shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("EXTRA_BARCODE_KEY", barcode));
			// For QR-1 there is nothing to wait for, since a refusal leaves the field unchanged.
			// For QR-2 the test waits until the field shows the new code.
			waitFor(() -> code.equals("QR-1") || code.equals(text(library, R.id.qr_code)));
			if (code.equals("QR-1")) {
				assertEquals(library.getString(R.string.MachineQRCodeAlreadyUsedKey),
						((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
				// A refused code is not written, so the pump's tagUUID stays null.
				assertNull(machine(pump).getString(machine(pump).getColumnIndex("tagUUID")));
			}
		}
		assertEquals("QR-2", machine(pump).getString(machine(pump).getColumnIndex("tagUUID")));
		assertEquals("QR-2", text(library, R.id.qr_code));
	}
}
