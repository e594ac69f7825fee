package com.soltador.values.fragment;

import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;

/**
 * The sensor status panel of the measure screen.
 */
public class SensorStatusFragment extends AbstractSensorStatusFragment {

	public static SensorStatusFragment newInstance() {
		return new SensorStatusFragment();
	}
}
