/*
 * Robolectric tests of the settings screen. Each test seeds the default shared preferences, opens
 * SettingsActivity, and works its rows and seekbars the way touches would. It then checks both the
 * stored values and what a freshly opened screen shows. Only the preferences carry state between
 * the two openings, so the reopened screen proves the values are read back from storage. The
 * second test checks the rule that ties the auto-measure interval to the extended filter length.
 */
package com.soltador.activity;

import static com.soltador.values.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.soltador.common.R;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * This is the preferences store the activity uses by default. The commit() calls below write
	 * synchronously, so each value is in place before the activity reads it.
	 */
	private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static SettingsActivity open() {
		// setup() runs create, start and resume, so the returned activity already has its views
		// bound to the stored values.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Drags a seekbar as a user would. */
	private static void drag(Activity activity, int seekbarId, int progress) {
		SeekBar bar = activity.findViewById(seekbarId);
		SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		// setProgress alone reports fromUser false to the listener. The explicit call with true is
		// what a real drag delivers, wrapped in the start and stop of tracking.
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	private static boolean checked(Activity activity, int id) {
		// CompoundButton covers both the check boxes and the switches read through this helper.
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void cardsStoreChangesAndShowThemOnReopening() {
		mPrefs.edit().putString("display_unit", "METRIC").commit();
		MeasuringUnitManager.init(RuntimeEnvironment.getApplication());
		// A stationary unit is stored first so the forget-units row has something to clear; its
		// serial is what preferred_s shows.
		MeasuringUnitManager.setStationary(new MeasuringUnit(DeviceType.STATIONARY, "S", "51", "S-1234", "1.0"));
		SettingsActivity settings = open();
		assertEquals("S-1234", text(settings, R.id.preferred_s));

		settings.findViewById(R.id.precision_row_01).performClick();
		settings.findViewById(R.id.imperial_row).performClick();
		settings.findViewById(R.id.automatic_measuring_row).performClick();
		drag(settings, R.id.interval_length_seekbar, 4);
		settings.findViewById(R.id.extended_filter_row).performClick();
		((EditText) settings.findViewById(R.id.template_company)).setText("ACME");
		// The company text is checked below without any save action, so it is stored straight from
		// the text change.
		settings.findViewById(R.id.forget_units_row).performClick();

		assertEquals(0.0001f, mPrefs.getFloat("precision", 0), 0);
		assertEquals("IMPERIAL_MILS", mPrefs.getString("display_unit", null));
		assertTrue(mPrefs.getBoolean("auto_measure", false));
		assertEquals(10000, mPrefs.getInt("auto_measure_interval", 0));
		assertTrue(mPrefs.getBoolean("extended_filter", false));
		assertEquals("ACME", mPrefs.getString("company", null));
		assertNull(MeasuringUnitManager.getStationary());

		SettingsActivity reopened = open();
		assertTrue(checked(reopened, R.id.checkBox_01));
		assertTrue(checked(reopened, R.id.imperial_switch));
		assertEquals("mils", text(reopened, R.id.unit_text));
		// A precision of 0.0001 m is about 3.94 mils, shown rounded as "4 mils" now that the unit
		// is imperial mils.
		assertEquals("4 mils", text(reopened, R.id.precision_option_01));
		assertTrue(checked(reopened, R.id.automatic_measuring_switch));
		assertEquals("10s", text(reopened, R.id.interval_length_value));
		assertTrue(checked(reopened, R.id.extended_filter_switch));
		assertEquals("ACME", text(reopened, R.id.template_company));
		// With the stationary unit forgotten, the preferred-unit row falls back to the no-unit
		// string.
		assertEquals(reopened.getString(R.string.SettingsNoUnitKey), text(reopened, R.id.preferred_s));
	}

	@Test
	public void intervalIsKeptNoShorterThanFilter() {
		mPrefs.edit().putBoolean("auto_measure", true).putInt("auto_measure_interval", 10000)
				.putBoolean("extended_filter", true).putInt("filter_length", 7).commit();
		SettingsActivity settings = open();
		assertEquals("7s", text(settings, R.id.filter_length_value));

		// A 5 s interval pulls the 7 s filter down to 5 s.
		drag(settings, R.id.interval_length_seekbar, 3);
		// Seekbar progress 3 stores 5000 ms, and the filter length, kept in whole seconds, may
		// then be at most 5.
		assertEquals(5000, mPrefs.getInt("auto_measure_interval", 0));
		assertEquals(5, mPrefs.getInt("filter_length", 0));
		assertEquals("5s", text(settings, R.id.filter_length_value));

		// An 8 s filter pushes the interval up to the next length, 10 s.
		drag(settings, R.id.filter_length_seekbar, 6);
		assertEquals(8, mPrefs.getInt("filter_length", 0));
		assertEquals(10000, mPrefs.getInt("auto_measure_interval", 0));
		assertEquals("10s", text(settings, R.id.interval_length_value));
	}
}
