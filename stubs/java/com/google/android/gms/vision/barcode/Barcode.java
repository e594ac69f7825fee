/*
 * Stand-in for Play Services Vision's Barcode (not served here): the scanned text in rawValue,
 * carried as a Parcelable result extra.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {

	public String rawValue;

	public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
		@Override
		public Barcode createFromParcel(Parcel in) {
			Barcode barcode = new Barcode();
			barcode.rawValue = in.readString();
			return barcode;
		}

		@Override
		public Barcode[] newArray(int size) {
			return new Barcode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(rawValue);
	}
}
