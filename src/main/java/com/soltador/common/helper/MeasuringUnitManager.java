/*
 * Stores each unit as four string preferences whose keys start with the DeviceType name, such as
 * "STATIONARY_serial", in a private file of their own. The static preferences stay null until init
 * runs, so any get or set before init throws a NullPointerException.
 */
package com.soltador.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;

/**
 * Keeps the preferred stationary and movable units, persisted in the app's preferences so they
 * survive a restart. {@link #init(Context)} must run before the first use.
 */
public final class MeasuringUnitManager {

	private static final String PREFERENCES = "measuring_units";

	private static SharedPreferences sPreferences;

	private MeasuringUnitManager() {
	}

	public static void init(Context context) {
		// The application context is used so that the static field does not hold on to an
		// activity.
		sPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static MeasuringUnit getStationary() {
		return read(DeviceType.STATIONARY);
	}

	public static MeasuringUnit getMovable() {
		return read(DeviceType.MOVABLE);
	}

	public static void setStationary(MeasuringUnit unit) {
		write(DeviceType.STATIONARY, unit);
	}

	public static void setMovable(MeasuringUnit unit) {
		write(DeviceType.MOVABLE, unit);
	}

	private static MeasuringUnit read(DeviceType type) {
		String key = type.name();
		// The serial key marks a stored unit; without it the read returns null even if the other
		// keys exist.
		if (!sPreferences.contains(key + "_serial")) {
			return null;
		}
		return new MeasuringUnit(type, sPreferences.getString(key + "_name", null),
				sPreferences.getString(key + "_model", null), sPreferences.getString(key + "_serial", null),
				sPreferences.getString(key + "_firmware", null));
	}

	/**
	 * A null unit clears the preferred unit of that place.
	 */
	private static void write(DeviceType type, MeasuringUnit unit) {
		String key = type.name();
		SharedPreferences.Editor editor = sPreferences.edit();
		if (unit == null) {
			editor.remove(key + "_name").remove(key + "_model").remove(key + "_serial").remove(key + "_firmware");
		} else {
			// A null value given to putString removes that key, so a unit with a null serial reads
			// back as null.
			editor.putString(key + "_name", unit.getName()).putString(key + "_model", unit.getModelNo())
					.putString(key + "_serial", unit.getSerialNo()).putString(key + "_firmware", unit.getFirmwareRevision());
		}
		// apply updates memory at once and writes to disk in the background, so a read right after
		// this already sees the new unit.
		editor.apply();
	}
}
