/*
 * Shows setting cards as child fragments in R.layout.fragment_cards and refreshes them from stored
 * preferences. The subclass adds its cards in addCards, once per fresh creation. onStart then
 * pushes the current values into whichever of the three known card types are present. Each update
 * finds its card with getCard and does nothing when that card type was not added.
 */
package com.soltador.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltador.common.R;
import com.soltador.common.view.cards.ExtendedFilterCard;
import com.soltador.common.view.cards.ImperialUnitCard;
import com.soltador.common.view.cards.MeasuringUnitCard;
import com.soltador.objects.Machine;
import com.soltador.utilities.ValueFormatter;

/**
 * A column of setting cards. The cards show the stored settings each time the screen starts.
 */
public abstract class CommonSettingsFragment<M extends Machine> extends FontHandlingFragment implements ISettingsFragment {

	protected abstract void addCards();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cards, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restored cards come back with the child fragment manager.
		if (savedInstanceState == null) {
			addCards();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, so values changed on other screens show up on return; no
		// machine is passed here.
		updateCards(null);
	}

	protected SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	protected void updateCards(M currentMachine) {
		// currentMachine is not used by these three updates; it is there for subclasses that
		// override this method.
		updateExtendedFilterCard();
		updateMeasuringUnitCard();
		updateImperialUnitCard();
	}

	protected void updateExtendedFilterCard() {
		ExtendedFilterCard card = getCard(ExtendedFilterCard.class);
		if (card != null) {
			// When nothing is stored, the extended filter is off and the filter length is 2.
			card.useExtendedFilter(getPrefs().getBoolean("extended_filter", false));
			card.setFilterLength(getPrefs().getInt("filter_length", 2));
		}
	}

	protected void updateMeasuringUnitCard() {
		MeasuringUnitCard card = getCard(MeasuringUnitCard.class);
		if (card != null) {
			// Both unit cards show the same display unit, taken from the shared formatter.
			card.setUnit(ValueFormatter.getInstance(getActivity()).getDisplayUnit());
		}
	}

	protected void updateImperialUnitCard() {
		ImperialUnitCard card = getCard(ImperialUnitCard.class);
		if (card != null) {
			card.setUnit(ValueFormatter.getInstance(getActivity()).getDisplayUnit());
		}
	}
}
