package com.soltador.common.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltador.common.helper.FontHelper;

/**
 * Fragment that sets the app fonts on its text views.
 */
public abstract class FontHandlingFragment extends Fragment {

	/**
	 * Sets the typeface of the style on the view when it is a TextView.
	 * @return the view that was passed in
	 */
	protected View setFont(View view, FontHelper.FontStyle style) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(FontHelper.getTypeface(style));
		}
		return view;
	}
}
