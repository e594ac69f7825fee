package com.soltador.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;

/**
 * Analytics of a measurement: when it started, and for each created report how long it took and
 * how many there were. The times and the count are kept in the default preferences, where the
 * screens read them for their own events.
 */
public class MeasurementApi {

	public enum MeasurementType {
		AS_FOUND
	}

	private static final String START_TIME = "MeasurementStartTimeKey";
	private static final String AS_FOUND_TIME = "AsFoundTimeKey";
	private static final String AS_FOUND_COUNT = "AsFoundCountKey";

	private final Context mContext;

	public MeasurementApi(Context context) {
		mContext = context.getApplicationContext();
	}

	public void sendStart(MeasuringUnit movable, FirebaseAnalytics firebaseAnalytics, Bundle params) {
		long now = System.currentTimeMillis();
		preferences().edit().putLong(START_TIME, now).apply();
		params.putString("hardware", hardware(movable));
		firebaseAnalytics.logEvent("measurement_start", params);
	}

	public void sendCreatedReport(MeasurementType type, MeasuringUnit movable) {
		Bundle params = countReport();
		params.putString("hardware", hardware(movable));
		FirebaseAnalytics.getInstance(mContext).logEvent("report_created_" + type.name().toLowerCase(), params);
	}

	public void sendCreatedReport(MeasurementType type, MeasuringUnit movable, boolean allInTolerance) {
		Bundle params = countReport();
		params.putString("hardware", hardware(movable));
		params.putBoolean("all_in_tolerance", allInTolerance);
		FirebaseAnalytics.getInstance(mContext).logEvent("report_created_" + type.name().toLowerCase(), params);
	}

	/**
	 * Stores the time since the start and one more report in the count.
	 */
	private Bundle countReport() {
		SharedPreferences preferences = preferences();
		long time = System.currentTimeMillis() - preferences.getLong(START_TIME, System.currentTimeMillis());
		int count = preferences.getInt(AS_FOUND_COUNT, 0) + 1;
		preferences.edit().putLong(AS_FOUND_TIME, time).putInt(AS_FOUND_COUNT, count).apply();
		Bundle params = new Bundle();
		params.putLong("time", time);
		params.putInt("count", count);
		return params;
	}

	private static String hardware(MeasuringUnit movable) {
		return movable == null ? "none" : movable instanceof Demo ? "demo" : movable.getName();
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
}
