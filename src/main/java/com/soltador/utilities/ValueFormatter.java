package com.soltador.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Formats offsets, which are kept in metres, in the user's display unit: millimetres, or
 * thousandths of an inch (mils and thou are both 0.001 inch).
 */
public class ValueFormatter {

    public enum DisplayUnit {
        SYSTEM_DEFAULT,
        METRIC,
        IMPERIAL_MILS,
        IMPERIAL_THOU
    }

    private static final String PREF_DISPLAY_UNIT = "display_unit";
    private static final double MM_PER_METRE = 1000.0;
    private static final double THOU_PER_METRE = 1000.0 / 0.0254;

    private static ValueFormatter sInstance;
    private static int sMetricFractionDigits = 2;
    private static int sImperialFractionDigits = 1;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private ValueFormatter(Context applicationContext) {
        mContext = applicationContext;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    /**
     * The one formatter of the application, reading the display unit from its default preferences.
     */
    public static synchronized ValueFormatter getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new ValueFormatter(applicationContext);
        }
        return sInstance;
    }

    public static void setOffsetFractionDigits(int metricDigits, int imperialDigits) {
        sMetricFractionDigits = metricDigits;
        sImperialFractionDigits = imperialDigits;
    }

    /**
     * The unit chosen in the settings, SYSTEM_DEFAULT until one is chosen.
     */
    public DisplayUnit getDisplayUnit() {
        String name = mPreferences.getString(PREF_DISPLAY_UNIT, null);
        try {
            return name != null ? DisplayUnit.valueOf(name) : DisplayUnit.SYSTEM_DEFAULT;
        } catch (IllegalArgumentException e) {
            return DisplayUnit.SYSTEM_DEFAULT;
        }
    }

    public void setDisplayUnit(DisplayUnit unit) {
        mPreferences.edit().putString(PREF_DISPLAY_UNIT, unit.name()).apply();
    }

    public DisplayUnit resolveSystemDefaultUnit() {
        return resolveSystemDefaultUnit(getDisplayUnit());
    }

    /**
     * SYSTEM_DEFAULT becomes thou in the countries that use inches (US, Liberia, Myanmar), else
     * metric. Other units are returned as they are.
     */
    public DisplayUnit resolveSystemDefaultUnit(DisplayUnit unit) {
        if (unit != DisplayUnit.SYSTEM_DEFAULT) {
            return unit;
        }
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return DisplayUnit.IMPERIAL_THOU;
        }
        return DisplayUnit.METRIC;
    }

    /**
     * Display units per metre.
     */
    public float getOffsetMultiplicationFactor(DisplayUnit unit) {
        return (float) factor(unit);
    }

    private double factor(DisplayUnit unit) {
        return resolveSystemDefaultUnit(unit) == DisplayUnit.METRIC ? MM_PER_METRE : THOU_PER_METRE;
    }

    public String getOffsetUnit(DisplayUnit unit) {
        switch (resolveSystemDefaultUnit(unit)) {
            case IMPERIAL_MILS:
                return "mils";
            case IMPERIAL_THOU:
                return "thou";
            default:
                return "mm";
        }
    }

    /**
     * A bare number with '.' as separator, in the current display unit.
     */
    public String fromOffsetValue(double value) {
        return fromOffsetValue(value, false);
    }

    public String fromOffsetValue(double value, boolean withUnit) {
        return fromOffsetValue(value, withUnit, getDisplayUnit());
    }

    public String fromOffsetValue(double value, boolean withUnit, DisplayUnit unit) {
        DisplayUnit resolved = resolveSystemDefaultUnit(unit);
        int digits = resolved == DisplayUnit.METRIC ? sMetricFractionDigits : sImperialFractionDigits;
        String text = String.format(Locale.US, "%." + digits + "f", value * factor(resolved));
        return withUnit ? text + " " + getOffsetUnit(resolved) : text;
    }

    public String fromRollValue(double degrees, boolean withUnit) {
        String text = String.format(Locale.US, "%.1f", degrees);
        return withUnit ? text + "\u00B0" : text;
    }

    /**
     * A value typed in the current display unit, in metres.
     */
    public double toOffsetValue(float displayValue) {
        return displayValue / factor(getDisplayUnit());
    }
}
