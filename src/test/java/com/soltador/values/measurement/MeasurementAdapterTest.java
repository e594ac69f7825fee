/*
 * Checks how MeasurementAdapter builds the list row for one measurement. Numbering, the tolerance
 * mark that is appended after each value and that mark's colour all depend on preferences, so each
 * row is built after the preferences are written. A placeholder result is added first so that the
 * checked result sits at position 1.
 */
package com.soltador.values.measurement;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;
import com.soltador.values.objects.ValuesMeasurementResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementAdapterTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private View row(double s, double m, boolean useTolerance) {
		// The preferences are committed before the adapter is created and asked for a view. The
		// tolerance of 0.00005 is in the same unit as the distances, and METRIC shows 0.00005 as
		// 0.05.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("use_tolerance", useTolerance)
				.putFloat("tolerance_value", 0.00005f).putString("display_unit", "METRIC").commit();
		MeasurementAdapter adapter = new MeasurementAdapter(mContext);
		// The empty placeholder moves the checked result to position 1, which is why its row is
		// numbered "2.".
		adapter.add(new ValuesMeasurementResult());
		ValuesMeasurementResult result = new ValuesMeasurementResult();
		result.setDistanceS(s);
		result.setDistanceM(m);
		adapter.add(result);
		return adapter.getView(1, null, new FrameLayout(mContext));
	}

	private int markColour(View row, int id) {
		Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
		// Takes the colour span that covers the last character, which is the appended mark. If
		// that character has no such span, the [0] access throws.
		return text.getSpans(text.length() - 1, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void rowIsNumberedAndMarkedStrictlyInsideTolerance() {
		ValueFormatter.setOffsetFractionDigits(2, 1);
		// S at 0.00005 equals the tolerance and gets the red not-OK mark. M at -0.00004 is inside
		// it and gets the green acceptable symbol.
		View row = row(0.00005, -0.00004, true);
		assertEquals("2.", ((TextView) row.findViewById(R.id.index)).getText().toString());
		assertEquals("0.05 " + mContext.getString(com.soltador.common.R.string.NotOKMark),
				((TextView) row.findViewById(R.id.value_s)).getText().toString());
		assertEquals(mContext.getColor(com.soltador.common.R.color.red), markColour(row, R.id.value_s));
		assertEquals("-0.04 " + mContext.getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey),
				((TextView) row.findViewById(R.id.value_m)).getText().toString());
		assertEquals(mContext.getColor(com.soltador.common.R.color.green_mid), markColour(row, R.id.value_m));

		// With the tolerance off, the value is shown with no mark after it.
		row = row(0.00005, -0.00004, false);
		assertEquals("0.05", ((TextView) row.findViewById(R.id.value_s)).getText().toString());
	}
}
