/*
 * Creates one MeasurementApi and one MachineApi from the given context at construction, and
 * returns those same two instances on every call.
 */
package com.soltador.common.analytics;

import android.content.Context;

/**
 * Gives the analytics parts a screen uses.
 */
public class AnalyticsHelper {

	private final MeasurementApi mMeasurementApi;
	private final MachineApi mMachineApi;

	public AnalyticsHelper(Context context) {
		mMeasurementApi = new MeasurementApi(context);
		mMachineApi = new MachineApi(context);
	}

	public MeasurementApi getMeasurementApi() {
		return mMeasurementApi;
	}

	public MachineApi getMachineApi() {
		return mMachineApi;
	}
}
