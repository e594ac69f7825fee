package com.soltador.values;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.providers.machines.MachinesProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Helpers the screen tests share. */
public final class TestHelper {

	private TestHelper() {
	}

	/** Stores a machine with the tolerance check on at 0.1 mm; returns its uuid. */
	public static String insertMachine(String id, String tag) {
		ValuesMachine machine = new ValuesMachine();
		machine.setMachineId(id);
		machine.setRawTag(tag);
		machine.usesToleranceCheck(true);
		machine.setToleranceCheck(0.0001);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MachinesProvider.MACHINES_URI, machine.getValues()).getLastPathSegment();
	}

	/** Loaders work on background threads; their results arrive on the main looper. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
