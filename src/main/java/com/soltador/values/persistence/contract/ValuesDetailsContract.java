/*
 * Defines the values_details table, which adds a FLOAT tolerance column to the common measurement
 * detail columns and ties each row to a machine through a foreign key from machineUuid to
 * machines(machineUuid).
 */
package com.soltador.values.persistence.contract;

import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.utilities.Log;

public class ValuesDetailsContract extends CommonMeasurementDetailsContract {
    private static final String TAG = "ValuesDetailsContract";

    public interface ValuesDetails extends CommonMeasurementDetailsContract.MeasurementDetails {
        String TABLE_NAME = "values_details";

        String COLUMN_NAME_TOLERANCE = "tolerance";
    }

    private static final String[] TYPES;
    static {
        TYPES = new String[]{
        		"FLOAT",
        };
    }

    private static final String[] VALUES_COLUMNS = {
            ValuesDetails.COLUMN_NAME_TOLERANCE,
    };

    public static final String[] ALL_COLUMNS = concat(CommonMeasurementDetailsContract.ALL_COLUMNS, VALUES_COLUMNS);

    public static final String[] COLUMN_TYPES = concat(CommonMeasurementDetailsContract.COLUMN_TYPES, TYPES);

    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");

        // Names and types are paired by index, so both arrays must have the same length.
        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }

        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(ValuesDetails.TABLE_NAME);
        sql.append(" (\n");
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            // Every column, the last included, ends with a comma, because the FOREIGN KEY clause
            // that follows closes the list; without that clause a comma would sit before the
            // bracket.
            sql.append("  ").append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]).append(",\n");
        }
        sql.append("FOREIGN KEY(machineUuid) REFERENCES machines(machineUuid)");

        sql.append(");");

        return sql.toString();
    }

    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        return "DROP TABLE IF EXISTS " + ValuesDetails.TABLE_NAME;
    }

}
