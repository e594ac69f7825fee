package com.soltador.common.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.soltador.common.R;

/**
 * Keeps the number in an EditText to one decimal point, the offset fraction digits of the unit
 * system and at most custom_tolerance_max_digits digits. Extra characters are dropped in place.
 */
public class DecimalFilter extends AfterTextChangedWatcher {

	private final EditText mEditText;
	private final int mFractions;
	private final int mMaxDigits;
	private boolean mFiltering;

	public DecimalFilter(EditText editText, Context context, boolean isMetric) {
		mEditText = editText;
		mFractions = context.getResources().getInteger(isMetric ? R.integer.offset_fractions_si : R.integer.offset_fractions_imp);
		mMaxDigits = context.getResources().getInteger(R.integer.custom_tolerance_max_digits);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mFiltering) {
			return;
		}
		StringBuilder filtered = new StringBuilder();
		boolean point = false;
		int digits = 0;
		int fractions = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.' && !point) {
				point = true;
				filtered.append(c);
			} else if (Character.isDigit(c) && digits < mMaxDigits && (!point || fractions < mFractions)) {
				digits++;
				if (point) {
					fractions++;
				}
				filtered.append(c);
			}
		}
		if (!filtered.toString().equals(s.toString())) {
			mFiltering = true;
			s.replace(0, s.length(), filtered);
			mEditText.setSelection(s.length());
			mFiltering = false;
		}
	}
}
