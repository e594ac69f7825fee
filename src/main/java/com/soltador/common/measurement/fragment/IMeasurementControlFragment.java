package com.soltador.common.measurement.fragment;

import android.view.View;

/**
 * A fragment with the measuring controls; its host gets the button presses.
 */
public interface IMeasurementControlFragment {

	interface IFragmentListener {

		void onStartAlignment();

		void onRemeasure();

		void onDevicesConnected();

		void requestSelectHardware(View v);

		void requestShowInformation(View v);

		void onSensorStatusOpened();

		void onSensorStatusClosed();

		void openSensorStatus();

		void onMeasureButtonClicked();

		void onMeasurementDone();
	}
}
