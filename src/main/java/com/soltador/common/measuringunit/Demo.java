package com.soltador.common.measuringunit;

import android.os.Parcel;

import com.soltador.common.service.DeviceType;

/**
 * A unit simulated by the app itself. Its readings move slowly over time: the detector distance
 * stays within +-3 mm (in metres, so no calibration is applied) and the unit turns slowly about
 * the shaft.
 */
public class Demo extends MeasuringUnit {

	public Demo(DeviceType type) {
		super(type, "Demo", "", "", "");
	}

	protected Demo(Parcel in) {
		super(in);
	}

	/**
	 * @return the detector distance in metres at the given time
	 */
	public double getDistance(long timeMillis) {
		double phase = getType() == DeviceType.STATIONARY ? 0 : 1.3;
		return 0.0005 + 0.0025 * Math.sin(timeMillis / 4000d + phase);
	}

	/**
	 * @return the accelerometer vector x, y, z in g at the given time
	 */
	public float[] getAccelerometerValue(long timeMillis) {
		double roll = (getType() == DeviceType.STATIONARY ? 0.1 : -0.2) + 0.3 * Math.sin(timeMillis / 9000d);
		return new float[] {(float) Math.sin(roll), (float) Math.cos(roll), 0.02f};
	}

	public static final Creator<Demo> CREATOR = new Creator<Demo>() {
		@Override
		public Demo createFromParcel(Parcel in) {
			return new Demo(in);
		}

		@Override
		public Demo[] newArray(int size) {
			return new Demo[size];
		}
	};
}
