package com.soltador.common.measurement.state;

import android.os.Parcelable;

/**
 * One step of a measurement: its id and the label of the record button.
 */
public interface IMeasureState extends Parcelable {

	int getId();

	int getButtonText();
}
