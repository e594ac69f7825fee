/*
 * Holds the ordered list of measurement results for one values measurement. setMeasuredValues
 * builds a result from the given distances, rolls and offsets, timestamps it with the current time
 * and appends it; restartMeasurement clears the list.
 */
package com.soltador.values.measurement;

import com.soltador.utilities.Log;
import com.soltador.values.objects.ValuesMeasurementResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValuesMeasurements {

	private static final String TAG = ValuesMeasurements.class.getSimpleName();

	private List<ValuesMeasurementResult> mMeasurements;

	public ValuesMeasurements() {
		mMeasurements = new ArrayList<ValuesMeasurementResult>();
	}

	public void restartMeasurement() {
		mMeasurements.clear();
	}

	public void setMeasuredValues(double distanceS, double distanceM,
			double rollAngleS, double rollAngleM, double distanceOffsetS, double distanceOffsetM, double rollOffsetS, double rollOffsetM) {

		ValuesMeasurementResult valuesMeasurementResult = new ValuesMeasurementResult();

		valuesMeasurementResult.setDistanceM(distanceM);
		valuesMeasurementResult.setDistanceS(distanceS);
		valuesMeasurementResult.setRollM(rollAngleM);
		valuesMeasurementResult.setRollS(rollAngleS);
		
		valuesMeasurementResult.setDistanceOffsetS(distanceOffsetS);
		valuesMeasurementResult.setDistanceOffsetM(distanceOffsetM);
		valuesMeasurementResult.setRollOffsetS(rollOffsetS);
		valuesMeasurementResult.setRollOffsetM(rollOffsetM);

		valuesMeasurementResult.setDate(new Date());

		mMeasurements.add(valuesMeasurementResult);

		Log.d(TAG, "Added measurement " + valuesMeasurementResult);
	}

	/**
	 * Assumes at least one result; an empty list makes get(-1) throw IndexOutOfBoundsException.
	 */
	public ValuesMeasurementResult getLastMeasurement() {
		return mMeasurements.get(mMeasurements.size() - 1);
	}

	/**
	 * Returns the stored list itself, so removals through it, as in the manager's
	 * onDeleteMeasurement, change the held results.
	 */
	public List<ValuesMeasurementResult> getMeasurements() {
		return mMeasurements;
	}

	/**
	 * Replaces the list reference; later appends and clears act on the passed list.
	 */
	public void setMeasurements(List<ValuesMeasurementResult> measurements) {
		this.mMeasurements = measurements;
	}
}
