/*
 * A Parcelable record of one unit. Type and name are fixed at construction, while model and serial
 * number can be replaced later. It goes to and from a Parcel field by field in one fixed order,
 * with the DeviceType stored as its ordinal.
 */
package com.soltador.common.measuringunit;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.common.service.DeviceType;

/**
 * One measuring unit as the sensor service announces it: its place (stationary or movable), name,
 * model, serial number and firmware revision.
 */
public class MeasuringUnit implements Parcelable {

	private DeviceType mType;
	private String mName;
	private String mModelNo;
	private String mSerialNo;
	private String mFirmwareRevision;

	public MeasuringUnit(DeviceType type, String name, String modelNo, String serialNo, String firmwareRevision) {
		mType = type;
		mName = name;
		mModelNo = modelNo;
		mSerialNo = serialNo;
		mFirmwareRevision = firmwareRevision;
	}

	protected MeasuringUnit(Parcel in) {
		// Reads in exactly the order writeToParcel writes. The type comes back through its
		// ordinal, so an ordinal outside DeviceType.values() throws
		// ArrayIndexOutOfBoundsException.
		mType = DeviceType.values()[in.readInt()];
		mName = in.readString();
		mModelNo = in.readString();
		mSerialNo = in.readString();
		mFirmwareRevision = in.readString();
	}

	public DeviceType getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public String getModelNo() {
		return mModelNo;
	}

	public void setModelNo(String modelNo) {
		mModelNo = modelNo;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		mSerialNo = serialNo;
	}

	public String getFirmwareRevision() {
		return mFirmwareRevision;
	}

	@Override
	public String toString() {
		// With Demo's empty serial this gives "Demo  (STATIONARY)", with two spaces.
		return mName + " " + mSerialNo + " (" + mType + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mType must not be null here, or ordinal() throws a NullPointerException.
		dest.writeInt(mType.ordinal());
		dest.writeString(mName);
		dest.writeString(mModelNo);
		dest.writeString(mSerialNo);
		dest.writeString(mFirmwareRevision);
	}

	public static final Creator<MeasuringUnit> CREATOR = new Creator<MeasuringUnit>() {
		@Override
		public MeasuringUnit createFromParcel(Parcel in) {
			return new MeasuringUnit(in);
		}

		@Override
		public MeasuringUnit[] newArray(int size) {
			return new MeasuringUnit[size];
		}
	};
}
