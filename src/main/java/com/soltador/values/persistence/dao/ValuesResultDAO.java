/*
 * Stores measurement results in the values_result table, reading and writing the helper's
 * databases directly instead of going through a content provider. populateContent turns a result
 * into column values and objectFromResultSet turns a cursor row back into a result, so the two
 * must agree on columns and on how a missing distance is encoded. readBasedOnReportId and
 * deleteBasedOnReportId select rows by their measurement_id link to a report.
 */
package com.soltador.values.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.soltador.objects.IMeasurementResult;
import com.soltador.persistence.dao.AbstractDAO;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.persistence.contract.ValuesResultContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValuesResultDAO extends AbstractDAO<IMeasurementResult> {

	public ValuesResultDAO(CommonDbHelper helper) {
		super(helper);
        // Set in the constructor so every query here, readBasedOnReportId included, targets
        // values_result with all twelve columns and _id as the id column.
        mTableName = ValuesResultContract.ValuesResult.TABLE_NAME;
        mIdColumn = "_id";
        mProjection = ValuesResultContract.ALL_COLUMNS;
	}

	/**
	 * @return the list of all the measurement results from the given report id
	 */
	public List<ValuesMeasurementResult> readBasedOnReportId(long id){
		List<ValuesMeasurementResult> results = new ArrayList<>();
		// The id is passed as a bound selection argument instead of being pasted into the SQL.
		String[] selectionArgs = { id + "" };
		Cursor c = getReadableDb().query(
				mTableName, mProjection,
                ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID + "=?", selectionArgs, null, null,
                ValuesResultContract.ValuesResult.COLUMN_NAME_DATETIME + " asc");
		// For an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list comes back.
		c.moveToFirst();
		while(!c.isAfterLast()){
			// The cast holds because objectFromResultSet builds a ValuesMeasurementResult in every
			// case.
			results.add((ValuesMeasurementResult) objectFromResultSet(c));
			c.moveToNext();
		}
		c.close();
		return results;
	}

	@Override
	public void update(IMeasurementResult result) {
		super.update(result, result.getId());
	}

	@Override
	public void delete(IMeasurementResult result) {
		delete(result.getId());
	}

	public void deleteBasedOnReportId(long id){
		String[] selectionArgs = { id + "" };
		// Removes every result row linked to the report, however many there are, including none.
		getWritableDb().delete(mTableName,ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID+ "=?", selectionArgs);
	}

	@Override
	protected IMeasurementResult objectFromResultSet(Cursor c) throws IllegalArgumentException {

		ValuesMeasurementResult result = new ValuesMeasurementResult();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must carry every column read here.
        result.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

        // datetime holds milliseconds since the epoch, as populateContent writes it.
        Date date = new Date(c.getLong(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DATETIME)));

        result.setDate(date);

        result.setRollS(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLS)));
        result.setRollM(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLM)));

        // A NULL distance becomes NaN, the reverse of populateContent, so NaN survives a save and
        // reload; the offsets have no such mapping.
        if (c.isNull(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCES))) {
        	result.setDistanceS(Double.NaN);
        } else {
        	result.setDistanceS(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCES)));
        }

        if (c.isNull(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEM))) {
        	result.setDistanceM(Double.NaN);
        } else {
        	result.setDistanceM(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEM)));
        }

        result.setDistanceOffsetS(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEOFFSETS)));
        result.setDistanceOffsetM(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEOFFSETM)));
        result.setRollOffsetS(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLOFFSETS)));
        result.setRollOffsetM(c.getDouble(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLOFFSETM)));
        result.setComment(c.getString(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_COMMENT)));
        // measurement_id holds the id of the owning report.
        result.setReportId(c.getLong(c.getColumnIndexOrThrow(ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID)));
		return result;
	}

	@Override
	public IMeasurementResult fromCursor(Cursor c) {
		return null;
	}

	@Override
	protected ContentValues populateContent(IMeasurementResult updateObject) {
		ContentValues values = new ContentValues();
		final ValuesMeasurementResult valuesObject = (ValuesMeasurementResult) updateObject;

		// Time is stored as milliseconds since the epoch; a result without a date leaves it out
		if (valuesObject.getDate() != null) {
			// When the key is absent an update keeps the stored datetime and an insert leaves the
			// column to its default.
			values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_DATETIME, valuesObject.getDate().getTime());
		}

		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLS, valuesObject.getRollS());
		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLM, valuesObject.getRollM());

		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLOFFSETS, valuesObject.getRollOffsetS());
		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_ROLLOFFSETM, valuesObject.getRollOffsetM());

		// NaN is written as SQL NULL, which objectFromResultSet turns back into NaN; for example
		// distanceS NaN and distanceM 1.25 store NULL and 1.25.
		if (Double.isNaN(valuesObject.getDistanceS())) {
			values.putNull(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCES);
		} else {
			values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCES, valuesObject.getDistanceS());
		}

		if (Double.isNaN(valuesObject.getDistanceM())) {
			values.putNull(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEM);
		} else {
			values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEM, valuesObject.getDistanceM());
		}

		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEOFFSETS, valuesObject.getDistanceOffsetS());
		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_DISTANCEOFFSETM, valuesObject.getDistanceOffsetM());
		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_COMMENT, valuesObject.getComment());
		// The report id goes into measurement_id; _id is never put here, so on insert SQLite
		// assigns it as the INTEGER PRIMARY KEY.
		values.put(ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID, valuesObject.getReportId());
		return values;
	}
}
