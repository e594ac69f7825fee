/*
 * Tests the shared value formatter. It converts metre offsets to millimetres, mils or thou with a
 * set number of fraction digits, and converts typed values back to metres. It also picks the
 * system default unit from the locale country, and the tests cover lenient string-to-float
 * parsing.
 */
package com.soltador.utilities;

import static org.junit.Assert.assertEquals;

import com.soltador.utilities.ValueFormatter.DisplayUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueFormatterTest {

    private final ValueFormatter mFormatter = ValueFormatter.getInstance(RuntimeEnvironment.getApplication());
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restore() {
        // The default locale and the fraction-digit setting are process-wide statics, so both are
        // put back after each test to leave the other tests unaffected.
        Locale.setDefault(mLocale);
        ValueFormatter.setOffsetFractionDigits(2, 1);
    }

    @Test
    public void offsetsInMetresAreShownInTheChosenUnitAndReadBack() {
        Locale.setDefault(Locale.GERMANY);
        ValueFormatter.setOffsetFractionDigits(3, 2);
        assertEquals(DisplayUnit.METRIC, mFormatter.resolveSystemDefaultUnit());
        // 0.000123 m times 1000 is 0.123 mm, shown with three fraction digits. The decimal point
        // is kept even though the German locale uses a comma.
        assertEquals("0.123 mm", mFormatter.fromOffsetValue(0.000123, true));
        assertEquals(0.0005, mFormatter.toOffsetValue(0.5f), 1e-9);

        mFormatter.setDisplayUnit(DisplayUnit.IMPERIAL_MILS);
        // 0.0001 m is 3.937 mils, rounded to two digits as 3.94.
        assertEquals("3.94", mFormatter.fromOffsetValue(0.0001));
        assertEquals(0.0254, mFormatter.toOffsetValue(1000f), 1e-9);
        assertEquals("-0.100 mm", mFormatter.fromOffsetValue(-0.0001, true, DisplayUnit.METRIC));
        assertEquals("1.5\u00B0", mFormatter.fromRollValue(1.54, true));
    }

    @Test
    public void systemDefaultFollowsTheCountry() {
        mFormatter.setDisplayUnit(DisplayUnit.SYSTEM_DEFAULT);
        Locale.setDefault(Locale.US);
        assertEquals(DisplayUnit.IMPERIAL_THOU, mFormatter.resolveSystemDefaultUnit());
        assertEquals("thou", mFormatter.getOffsetUnit(DisplayUnit.SYSTEM_DEFAULT));
        // 0.0001 m is about 3.94 thou, shown with one fraction digit as 3.9.
        assertEquals("3.9 thou", mFormatter.fromOffsetValue(0.0001, true, DisplayUnit.SYSTEM_DEFAULT));
        Locale.setDefault(Locale.UK);
        assertEquals(DisplayUnit.METRIC, mFormatter.resolveSystemDefaultUnit(DisplayUnit.SYSTEM_DEFAULT));
        assertEquals(1000f, mFormatter.getOffsetMultiplicationFactor(DisplayUnit.SYSTEM_DEFAULT), 0);
    }

    @Test
    public void typedNumbersNeverThrow() {
        // Surrounding spaces are ignored and a comma is read as the decimal point; unparseable
        // text and null both give 0.
        assertEquals(0.5f, SafeConverter.safeStringToFloat(" 0,5 "), 0);
        assertEquals(0f, SafeConverter.safeStringToFloat("abc"), 0);
        assertEquals(0f, SafeConverter.safeStringToFloat(null), 0);
    }
}
