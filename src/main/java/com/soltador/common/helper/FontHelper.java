package com.soltador.common.helper;

import android.graphics.Typeface;

/**
 * Maps the app's font styles to typefaces of the system font families.
 */
public class FontHelper {

	public enum FontStyle {
		MEDIUM("sans-serif-medium", Typeface.NORMAL),
		BOLD("sans-serif", Typeface.BOLD);

		private final String mFamily;
		private final int mStyle;

		FontStyle(String family, int style) {
			mFamily = family;
			mStyle = style;
		}
	}

	public static Typeface getTypeface(FontStyle style) {
		return Typeface.create(style.mFamily, style.mStyle);
	}
}
