/*
 * Checks the decimal input filter on an EditText: one decimal point, two fraction digits for
 * metric and one for imperial, and at most four digits.
 */
package com.soltador.common.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalFilterTest {

	private static String filter(boolean metric, String typed) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.addTextChangedListener(new DecimalFilter(field, RuntimeEnvironment.getApplication(), metric));
		// setText runs the attached TextWatcher, so the text read back is the filtered result.
		field.setText(typed);
		return field.getText().toString();
	}

	@Test
	public void keepsOnePointTheUnitsFractionsAndTheMaximumDigits() {
		assertEquals("0.12", filter(true, "0.125"));
		// The second point is dropped and the digits after it are kept.
		assertEquals("1.23", filter(true, "1.2.3"));
		assertEquals("0.5", filter(false, "0.55"));
		assertEquals("1234", filter(true, "12345"));
		assertEquals("0.05", filter(true, "0.05"));
	}
}
