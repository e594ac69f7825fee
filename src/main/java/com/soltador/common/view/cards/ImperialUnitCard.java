/*
 * Settings card whose row click flips the display unit between METRIC and IMPERIAL_MILS. The click
 * stores the new unit in the shared ValueFormatter, redraws this card's switch through setUnit and
 * pushes the same unit to every MeasuringUnitCard in the parent fragment manager, so both cards
 * show the same unit. setUnit needs onViewCreated to have run, since it writes mSwitch.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.utilities.ValueFormatter;

/**
 * Settings card with one switch: imperial (mils) or metric units.
 */
public class ImperialUnitCard extends Fragment {

	private Switch mSwitch;

	public static ImperialUnitCard newInstance() {
		return new ImperialUnitCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.imperial_unit_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwitch = view.findViewById(R.id.imperial_switch);
		view.findViewById(R.id.imperial_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueFormatter formatter = ValueFormatter.getInstance(getActivity());
				// The switch still shows the old unit here, so checked (imperial) becomes METRIC
				// and unchecked becomes IMPERIAL_MILS.
				ValueFormatter.DisplayUnit unit = mSwitch.isChecked() ? ValueFormatter.DisplayUnit.METRIC
						: ValueFormatter.DisplayUnit.IMPERIAL_MILS;
				formatter.setDisplayUnit(unit);
				setUnit(unit);
				// The unit card beside this one shows the unit too.
				for (Fragment card : getParentFragmentManager().getFragments()) {
					// Subclasses of MeasuringUnitCard match too, so each one in the manager is
					// updated.
					if (card instanceof MeasuringUnitCard) {
						((MeasuringUnitCard) card).setUnit(unit);
					}
				}
			}
		});
	}

	public void setUnit(ValueFormatter.DisplayUnit unit) {
		// Checked for every resolved unit but METRIC, so IMPERIAL_THOU also shows as imperial.
		mSwitch.setChecked(ValueFormatter.getInstance(getActivity()).resolveSystemDefaultUnit(unit) != ValueFormatter.DisplayUnit.METRIC);
	}
}
