/*
 * Holds one values report: its machine, its list of measurement results and a tolerance setting,
 * on top of the shared report fields from CommonReport. It can be built empty with defaults, from
 * a Parcel, or from a database Cursor, and getValues adds the tolerance column to the values the
 * base class supplies. The Parcel constructor and writeToParcel must keep the same field order,
 * because a Parcel is read back strictly in the order it was written.
 */
package com.soltador.values.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.CommonReport;
import com.soltador.objects.Company;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.persistence.contract.ValuesDetailsContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValuesReport extends CommonReport<ValuesMachine> {

	/**
	 * The flag has no column of its own: the Cursor constructor sets it to true exactly when the
	 * stored tolerance is non-zero.
	 */
	private boolean usesTolerance;
	private double toleranceCheck;

	private ArrayList<ValuesMeasurementResult> mMeasurements;
	private ValuesMachine machine;
	private boolean modified;

	public ValuesReport() {
		setCompany(new Company());
		machine = new ValuesMachine();
		setMachine(machine);
		setDate(new Date());
		setUnread(true);
        setDisplayUnit(ValueFormatter.DisplayUnit.SYSTEM_DEFAULT);
	}

	public ValuesReport(Company company, ValuesMachine machine) {
        super(company, machine);
	}

	public ValuesReport(Parcel in) {
		super(in);
		machine = in.readParcelable(ValuesMachine.class.getClassLoader());
        mMeasurements = in.readArrayList(ValuesMeasurementResult.class.getClassLoader());
		// Read in the order writeToParcel writes: base fields, machine, measurement list, flag as
		// 1 or 0, then tolerance; reordering either side shifts every later field.
		usesTolerance = in.readInt() == 1;
		toleranceCheck = in.readDouble();
	}

	@Override
	public boolean shouldWeUseInsert() {
		// An id of 0 means the report has no row yet, so it is inserted rather than updated.
		return getId() == 0;
	}

	@Override
	public boolean shouldWeModifyDb() {
        return true;
	}

	public static final Parcelable.Creator<ValuesReport> CREATOR = new Parcelable.Creator<ValuesReport>() {

		@Override
		public ValuesReport createFromParcel(Parcel source) {
			return new ValuesReport(source);
		}

		@Override
		public ValuesReport[] newArray(int size) {
			return new ValuesReport[size];
		}
	};


	public int describeContents() {
		return super.describeContents();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeParcelable(machine, flags);
        dest.writeList(mMeasurements);
		dest.writeInt(usesTolerance ? 1 : 0);
		dest.writeDouble(toleranceCheck);
	}

	public boolean usesTolerance() {
		return usesTolerance;
	}

	public double getToleranceCheck() {
		return toleranceCheck;
	}

	public void usesTolerance(boolean usesTolerance) {
		this.usesTolerance = usesTolerance;
	}

	public void setToleranceCheck(double tolerance) {
		this.toleranceCheck = tolerance;
	}

	@SuppressWarnings("unchecked")
	public void setMeasurements(List<ValuesMeasurementResult> results) {
		// The list is kept as given, so it must be an ArrayList or null; any other List fails the
		// cast with ClassCastException.
		mMeasurements = (ArrayList<ValuesMeasurementResult>) results;
	}

	public List<ValuesMeasurementResult> getMeasurements() {
		// Created on first use so callers, such as the DAO loops that call size(), get an empty
		// list instead of null.
		if (mMeasurements == null) {
			mMeasurements = new ArrayList<>();
		}
		return mMeasurements;
	}

	public ValuesReport(Cursor c) {
		super(c);
		setMachine(new ValuesMachine(c));
		final int toleranceCheckColumnIndex = c.getColumnIndex(ValuesDetailsContract.ValuesDetails.COLUMN_NAME_TOLERANCE);
		// When the column is missing both tolerance fields keep their defaults; a stored 0.05
		// gives usesTolerance true, a stored 0 gives false.
		if (toleranceCheckColumnIndex > -1) {
			final double toleranceCheck = c.getDouble(toleranceCheckColumnIndex);
            setToleranceCheck(toleranceCheck);
            usesTolerance(toleranceCheck != 0);
		}
	}

	@Override
	public ContentValues getValues () {
		final ContentValues cv = super.getValues();
        cv.put(ValuesDetailsContract.ValuesDetails.COLUMN_NAME_TOLERANCE, getToleranceCheck());
		return cv;
	}

	@Override
	public ValuesMachine getMachine() {
		return machine;
	}

	@Override
	public void setMachine(ValuesMachine machine) {
		this.machine = machine;
	}
}
