/*
 * Robolectric tests of the machine info screen, which edits the current machine's id, tolerance
 * check and QR code and returns the result to its caller. open() resets the application's machine
 * and measurement, launches the screen from its static starter's intent, and waits for the machine
 * card's library count to finish loading. Scans are fed back as the scanner's activity result, and
 * stored outcomes are read through the machines content provider. Metric display is forced, so
 * tolerances are typed and shown in millimetres but stored in metres.
 */
package com.soltador.values;

import static com.soltador.values.TestHelper.insertMachine;
import static com.soltador.values.TestHelper.text;
import static com.soltador.values.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.view.cards.ValuesToleranceCard;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MachineInfoActivityTest {

	private static TksaApplication app() {
		return (TksaApplication) RuntimeEnvironment.getApplication();
	}

	@Before
	public void metricUnits() {
		// The display unit lives in the shared formatter singleton, so setting metric here makes
		// the millimetre assertions independent of the locale.
		ValueFormatter.getInstance(app()).setDisplayUnit(ValueFormatter.DisplayUnit.METRIC);
	}

	private static Cursor query(String selection, String... args) {
		return app().getContentResolver().query(MachinesProvider.MACHINES_URI, null, selection, args, null);
	}

	private MachineInfoActivity open() {
		// The screen works on the application's current machine and measurement, so both are reset
		// before each opening.
		app().setMachine(new ValuesMachine());
		app().setMeasurement(new ValuesReport());
		Activity measure = Robolectric.buildActivity(Activity.class).setup().get();
		// The caller starts the screen with request code 2, and the started intent is read back
		// from the caller's shadow to build it.
		MachineInfoActivity.startActivityForResult(measure, new View(measure), 2);
		Intent intent = shadowOf(measure).getNextStartedActivity();
		MachineInfoActivity info = Robolectric.buildActivity(MachineInfoActivity.class, intent).setup().get();
		MachineIdCard card = (MachineIdCard) info.getSupportFragmentManager().findFragmentByTag("MachineInfoFragment")
				.getChildFragmentManager().findFragmentByTag(MachineIdCard.TAG);
		Cursor machines = query(null);
		int count = machines.getCount();
		machines.close();
		// The library count loads asynchronously. Once it matches the provider's row count, the
		// card has finished loading.
		waitFor(() -> card.getNumberOfMachinesInLibrary() == count);
		return info;
	}

	private static void scan(MachineInfoActivity info, int button, String code) {
		info.findViewById(button).performClick();
		// Answering the captured scanner intent with RESULT_OK and the barcode extra delivers the
		// scanned raw value to the screen.
		Intent scanner = shadowOf(info).getNextStartedActivityForResult().intent;
		Barcode barcode = new Barcode();
		barcode.rawValue = code;
		shadowOf(info).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("EXTRA_BARCODE_KEY", barcode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Test
	public void doneStoresNewMachineAndReturnsWithItsTolerance() {
		MachineInfoActivity info = open();
		((EditText) info.findViewById(R.id.machine_id_edit)).setText("Pump 1");
		info.findViewById(R.id.tolerance_checkbox).performClick();
		info.findViewById(R.id.tolerance_value).requestFocus();
		// Focusing the tolerance field opens a popup keypad, and its keys are pressed instead of
		// typing into the field.
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Keys 0, point, 0, 5 and enter give 0.05 mm, which is stored as 0.00005 m.
		for (int key : new int[]{R.id.button_0, R.id.button_decimal_point, R.id.button_0, R.id.button_5, R.id.button_enter}) {
			keys.findViewById(key).performClick();
		}
		shadowOf(info).clickMenuItem(R.id.action_done);

		// Done finishes the screen with RESULT_OK and a result intent, saves the tolerance
		// settings to preferences, and stores the machine row.
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertNotNull(shadowOf(info).getResultIntent());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(info).getBoolean("use_tolerance", false));
		assertEquals(0.00005f, PreferenceManager.getDefaultSharedPreferences(info).getFloat("tolerance_value", 0), 1e-9f);
		Cursor stored = query("machines.machineid = ?", "Pump 1");
		assertTrue(stored.moveToFirst());
		assertEquals(1, stored.getInt(stored.getColumnIndex("usesToleranceCheck")));
		assertEquals(0.00005, stored.getDouble(stored.getColumnIndex("toleranceCheck")), 1e-9);
	}

	/** A tap beside the switch turns the check on as the switch does; a value above the limit is kept as the limit. */
	@Test
	public void toleranceRowTapAndValueAboveTheLimit() {
		MachineInfoActivity info = open();
		Switch toleranceSwitch = info.findViewById(R.id.tolerance_checkbox);
		((View) toleranceSwitch.getParent()).performClick();
		assertTrue(toleranceSwitch.isChecked());
		assertTrue(info.findViewById(R.id.tolerance_value).isEnabled());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(info).getBoolean("use_tolerance", false));

		info.findViewById(R.id.tolerance_value).requestFocus();
		View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// With 9 entered, the field shows 0.5 and 0.0005 m lands in both the preferences and the
		// tolerance card.
		keys.findViewById(R.id.button_9).performClick();
		keys.findViewById(R.id.button_enter).performClick();
		ValuesToleranceCard card = (ValuesToleranceCard) info.getSupportFragmentManager().findFragmentByTag("MachineInfoFragment")
				.getChildFragmentManager().findFragmentByTag(ValuesToleranceCard.TAG);
		assertEquals("0.5", text(info, R.id.tolerance_value));
		assertEquals(0.0005f, PreferenceManager.getDefaultSharedPreferences(info).getFloat("tolerance_value", 0), 1e-9f);
		assertEquals(0.0005, card.getToleranceValue(), 1e-9);
	}

	@Test
	public void pickingALibraryMachineFillsItsFields() {
		insertMachine("Fan 3", null);
		MachineInfoActivity info = open();
		info.findViewById(R.id.machine_pick).performClick();
		ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Choosing the first library entry fills the fields asynchronously, hence the wait for the
		// id field.
		shadowOf(choices).performItemClick(0);
		waitFor(() -> text(info, R.id.machine_id_edit).length() > 0);

		assertEquals("Fan 3", text(info, R.id.machine_id_edit));
		// The tolerance is shown in millimetres with two fraction digits.
		assertEquals("0.10", text(info, R.id.tolerance_value));
		// The pick also replaces the application's current machine.
		assertEquals("Fan 3", app().getMachine().getMachineId());
	}

	@Test
	public void qrCodeIsAssignedStoredFoundAndDeleted() {
		MachineInfoActivity info = open();
		((EditText) info.findViewById(R.id.machine_id_edit)).setText("Gearbox");
		scan(info, R.id.qr_assign, "QR-7");
		assertEquals("QR-7", text(info, R.id.qr_code));
		// Done stores the machine with the scanned code in its tagUUID column.
		shadowOf(info).clickMenuItem(R.id.action_done);
		Cursor stored = query("tagUUID = ?", "QR-7");
		assertTrue(stored.moveToFirst());
		assertEquals("Gearbox", stored.getString(stored.getColumnIndex("machineid")));

		// The second opening starts from a fresh machine, so the id can only come from the stored
		// QR code.
		info = open();
		scan(info, R.id.qr_find, "QR-7");
		// The lambda below needs an effectively final variable, and info is reassigned above.
		MachineInfoActivity found = info;
		waitFor(() -> text(found, R.id.machine_id_edit).length() > 0);
		assertEquals("Gearbox", text(info, R.id.machine_id_edit));
		info.findViewById(R.id.qr_delete).performClick();
		// Deleting the code clears the displayed code and sets the stored tagUUID to null.
		assertEquals(info.getString(R.string.MachineNoQRCodeKey), text(info, R.id.qr_code));
		stored = query("machines.machineid = ?", "Gearbox");
		assertTrue(stored.moveToFirst());
		assertNull(stored.getString(stored.getColumnIndex("tagUUID")));
	}

	@Test
	public void usedOrUnknownQrCodeIsRefused() {
		insertMachine("Motor", "QR-1");
		MachineInfoActivity info = open();
		// QR-1 already belongs to another stored machine, so the assignment is refused with a
		// dialog and no code is shown.
		scan(info, R.id.qr_assign, "QR-1");
		assertEquals(info.getString(R.string.MachineQRCodeAlreadyUsedKey), dialogTitle());
		assertEquals(info.getString(R.string.MachineNoQRCodeKey), text(info, R.id.qr_code));

		// An unknown code finds no machine; a dialog says so and the id field stays empty.
		scan(info, R.id.qr_find, "QR-404");
		assertEquals(info.getString(R.string.MachineLibraryNoMachineFoundKey), dialogTitle());
		assertEquals("", text(info, R.id.machine_id_edit));
	}
}
