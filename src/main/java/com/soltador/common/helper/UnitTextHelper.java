package com.soltador.common.helper;

import android.content.Context;

import com.soltador.utilities.ValueFormatter;

/**
 * Unit labels in the display unit the user chose.
 */
public class UnitTextHelper {

	/**
	 * The unit of the tolerance value, which is an offset.
	 */
	public static String getToleranceUnitForValues(Context context) {
		ValueFormatter formatter = ValueFormatter.getInstance(context);
		return formatter.getOffsetUnit(formatter.resolveSystemDefaultUnit(formatter.getDisplayUnit()));
	}
}
