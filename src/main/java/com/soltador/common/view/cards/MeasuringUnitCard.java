/*
 * Settings card base that shows the current display unit and lets the user choose a new one in a
 * single-choice dialog. A choice is written to the shared ValueFormatter, redrawn through setUnit
 * and sent to the optional listener; ImperialUnitCard also calls setUnit to keep this card in
 * step. UNITS and R.array.supported_units are matched by index, so the two must keep the same
 * order and length.
 */
package com.soltador.common.view.cards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.soltador.common.R;
import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.ValueFormatter;

/**
 * Settings card that shows the display unit and lets the user pick one of R.array.supported_units.
 * The subclass supplies the layout, which holds unit_row, unit_title and unit_text.
 */
public class MeasuringUnitCard extends FontHandlingFragment {

	/**
	 * In the order of R.array.supported_units.
	 */
	private static final ValueFormatter.DisplayUnit[] UNITS = {ValueFormatter.DisplayUnit.METRIC,
			ValueFormatter.DisplayUnit.IMPERIAL_MILS, ValueFormatter.DisplayUnit.IMPERIAL_THOU};

	/**
	 * May be SYSTEM_DEFAULT; it is resolved each time it is shown or used to preselect a dialog
	 * item.
	 */
	private ValueFormatter.DisplayUnit mUnit;
	private TextView mUnitText;
	private OnMeasuringUnitCardChangedListener mListener;

	/**
	 * Public and without arguments so the fragment manager can recreate the card.
	 */
	public MeasuringUnitCard() {
	}

	public void setListener(OnMeasuringUnitCardChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setFont(view.findViewById(R.id.unit_title), FontHelper.FontStyle.BOLD);
		mUnitText = (TextView) setFont(view.findViewById(R.id.unit_text), FontHelper.FontStyle.BOLD);
		view.findViewById(R.id.unit_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnitDialog();
			}
		});
	}

	private void showUnitDialog() {
		// Stays -1, which preselects no item, when the resolved unit is not in UNITS;
		// IMPERIAL_THOU gives index 2.
		int checked = -1;
		ValueFormatter.DisplayUnit unit = ValueFormatter.getInstance(getActivity()).resolveSystemDefaultUnit(mUnit);
		for (int i = 0; i < UNITS.length; i++) {
			if (UNITS[i] == unit) {
				checked = i;
			}
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.SettingsMeasuringUnitKey)
				.setSingleChoiceItems(R.array.supported_units, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ValueFormatter.getInstance(getActivity()).setDisplayUnit(UNITS[which]);
						setUnit(UNITS[which]);
						if (mListener != null) {
							mListener.onMeasuringUnitChanged(UNITS[which]);
						}
					}
				})
				.show();
	}

	public void setUnit(ValueFormatter.DisplayUnit unit) {
		mUnit = unit;
		// If the resolved unit is not in UNITS, the text is left as it was. Needs the view, since
		// mUnitText is set in onViewCreated.
		ValueFormatter.DisplayUnit resolved = ValueFormatter.getInstance(getActivity()).resolveSystemDefaultUnit(unit);
		for (int i = 0; i < UNITS.length; i++) {
			if (UNITS[i] == resolved) {
				mUnitText.setText(getResources().getStringArray(R.array.supported_units)[i]);
			}
		}
	}

	protected ValueFormatter.DisplayUnit getDisplayUnit() {
		// Returns the unit as set, not resolved.
		return mUnit;
	}

	public interface OnMeasuringUnitCardChangedListener {
		void onCardClicked(MeasuringUnitCard view);

		void onMeasuringUnitChanged(ValueFormatter.DisplayUnit unit);
	}
}
