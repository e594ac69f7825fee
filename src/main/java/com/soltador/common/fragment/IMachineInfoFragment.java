package com.soltador.common.fragment;

import android.os.Bundle;

import com.soltador.objects.Machine;

/**
 * The machine information screen's fragment, as its activity uses it.
 */
public interface IMachineInfoFragment {

	void updateTolerances(int measurementType, String name, double upperLimit, double lowerLimit, int rangeType);

	void updateThermalGrowthCompensation();

	/**
	 * Stores the machine and hands it to the host through onMachineInformation.
	 */
	void sendMachineInformation();

	void setQrCode(String code);

	void loadArguments(Bundle args);

	/**
	 * Implemented by the activity hosting the fragment.
	 */
	interface IMachineInformationFragmentListener {

		void onMachineInformation(Machine machine);

		void onEditTargetValues();

		void onEditTolerances(int measurementPointIndex);

		void onEditThermalGrowthCompensation();

		void onFragmentOnCreateOptionsMenu(android.app.Fragment fragment);
	}
}
