/*
 * Card where the user picks angle or gap adjustment for the vertical direction and, for gap,
 * enters a coupling diameter. Radio changes show or hide the diameter field and report the method
 * to the parent fragment; diameter edits are converted to a number and reported too. Hosts that
 * are not OnVerticalAdjustmentCardListener get nothing. No method is reported until the radio
 * selection first changes.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.util.AfterTextChangedWatcher;
import com.soltador.utilities.SafeConverter;

/**
 * Card choosing how the vertical angle is adjusted: as an angle, or as a gap over a coupling
 * diameter. Changes go to the host fragment.
 */
public class VerticalAdjustmentCard extends Fragment {

	public static final String TAG = "VerticalAdjustmentCard";

	public enum AdjustmentMethod {
		ANGLE, GAP
	}

	/**
	 * Implemented by the host fragment.
	 */
	public interface OnVerticalAdjustmentCardListener {
		void onAdjustmentMethodSelected(AdjustmentMethod method);

		void onGapDiameterEntered(double gapDiameter);
	}

	private EditText mGapDiameter;

	public static VerticalAdjustmentCard newInstance() {
		return new VerticalAdjustmentCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vertical_adjustment_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGapDiameter = view.findViewById(R.id.gap_diameter);
		((RadioGroup) view.findViewById(R.id.adjustment_method)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than adjustment_gap, including -1 when the group is cleared, counts
				// as ANGLE.
				AdjustmentMethod method = checkedId == R.id.adjustment_gap ? AdjustmentMethod.GAP : AdjustmentMethod.ANGLE;
				// The diameter field is only visible for GAP; its text is kept while hidden.
				mGapDiameter.setVisibility(method == AdjustmentMethod.GAP ? View.VISIBLE : View.GONE);
				if (getParentFragment() instanceof OnVerticalAdjustmentCardListener) {
					((OnVerticalAdjustmentCardListener) getParentFragment()).onAdjustmentMethodSelected(method);
				}
			}
		});
		mGapDiameter.addTextChangedListener(new AfterTextChangedWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, even while the field is hidden; the float from
				// safeStringToFloat is widened to the listener's double.
				if (getParentFragment() instanceof OnVerticalAdjustmentCardListener) {
					((OnVerticalAdjustmentCardListener) getParentFragment()).onGapDiameterEntered(SafeConverter.safeStringToFloat(s.toString()));
				}
			}
		});
	}
}
