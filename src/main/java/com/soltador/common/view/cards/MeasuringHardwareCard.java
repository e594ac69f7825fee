/*
 * Settings card that shows the serial numbers of the stationary and movable preferred measuring
 * units held by MeasuringUnitManager. Tapping the forget row clears both and redraws, so each then
 * shows the no-unit text.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Settings card that shows the preferred measuring units and lets the user forget them, so the
 * next measurement asks for units again.
 */
public class MeasuringHardwareCard extends Fragment {

	private TextView mStationaryText;
	private TextView mMovableText;

	public static MeasuringHardwareCard newInstance() {
		return new MeasuringHardwareCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.measuring_hardware_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialised before the first showUnits call reads the stored units.
		MeasuringUnitManager.init(getActivity());
		mStationaryText = view.findViewById(R.id.preferred_s);
		mMovableText = view.findViewById(R.id.preferred_m);
		view.findViewById(R.id.forget_units_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasuringUnitManager.setStationary(null);
				MeasuringUnitManager.setMovable(null);
				// Redrawn at once, since nothing else updates these texts after a clear.
				showUnits();
			}
		});
		showUnits();
	}

	private void showUnits() {
		mStationaryText.setText(serialOf(MeasuringUnitManager.getStationary()));
		mMovableText.setText(serialOf(MeasuringUnitManager.getMovable()));
	}

	private String serialOf(MeasuringUnit unit) {
		// A null unit, such as one just forgotten, shows the no-unit text instead of a serial
		// number.
		return unit != null ? unit.getSerialNo() : getString(R.string.SettingsNoUnitKey);
	}
}
