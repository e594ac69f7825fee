/*
 * Defines the values_result table, which holds one row per measurement result and links it to its
 * report through measurement_id. Its column list is written out in full instead of being built
 * from a base list, and SQL_CREATE pairs each name with the type at the same index.
 */
package com.soltador.values.persistence.contract;

import com.soltador.persistence.contract.CommonMeasurementResultContract;
import com.soltador.persistence.contract.SkfBaseColumns;
import com.soltador.utilities.Log;

public class ValuesResultContract extends CommonMeasurementResultContract {
    private static final String TAG = "ValuesResultContract";

    /**
     * Names ending in _s and _m come in pairs; distance_s and distance_m may be NULL, which
     * ValuesResultDAO maps to and from NaN.
     */
    public interface ValuesResult extends SkfBaseColumns {
        String TABLE_NAME = "values_result";
        String COLUMN_NAME_MEASUREMENTID = "measurement_id";
        String COLUMN_NAME_DATETIME = "datetime";
        String COLUMN_NAME_DISTANCES = "distance_s";
        String COLUMN_NAME_DISTANCEM = "distance_m";
        String COLUMN_NAME_DISTANCEOFFSETS = "dist_offset_s";
        String COLUMN_NAME_DISTANCEOFFSETM = "dist_offset_m";
        String COLUMN_NAME_ROLLS = "roll_s";
        String COLUMN_NAME_ROLLM = "roll_m";
        String COLUMN_NAME_ROLLOFFSETS = "roll_offset_s";
        String COLUMN_NAME_ROLLOFFSETM = "roll_offset_m";
        String COLUMN_NAME_COMMENT = "comment";
    }

    private static final String[] TYPES;
    static {
        // Twelve types for the twelve names in ALL_COLUMNS, in the same order: _id is the INTEGER
        // PRIMARY KEY, measurement_id and datetime are INTEGER, with datetime holding milliseconds
        // since the epoch, the eight readings and offsets are FLOAT and comment is VARCHAR.
        TYPES = new String[]{
                "INTEGER PRIMARY KEY",
        		"INTEGER",
                "INTEGER",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "FLOAT",
                "VARCHAR",
        };
    }

    public static final String[] ALL_COLUMNS = {
            "_id",
            ValuesResult.COLUMN_NAME_MEASUREMENTID,
            ValuesResult.COLUMN_NAME_DATETIME,
            ValuesResult.COLUMN_NAME_DISTANCES,
            ValuesResult.COLUMN_NAME_DISTANCEM,
            ValuesResult.COLUMN_NAME_DISTANCEOFFSETS,
            ValuesResult.COLUMN_NAME_DISTANCEOFFSETM,
            ValuesResult.COLUMN_NAME_ROLLS,
            ValuesResult.COLUMN_NAME_ROLLM,
            ValuesResult.COLUMN_NAME_ROLLOFFSETS,
            ValuesResult.COLUMN_NAME_ROLLOFFSETM,
            ValuesResult.COLUMN_NAME_COMMENT
    };

    /**
     * Refers to the same array object as TYPES.
     */
    public static final String[] COLUMN_TYPES = TYPES;

    public String SQL_CREATE() {
        Log.d(TAG, "SQL_CREATE()");

        if (ALL_COLUMNS.length != COLUMN_TYPES.length) {
            throw new RuntimeException("Unaligned table columns and types");
        }

        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(ValuesResult.TABLE_NAME);
        sql.append(" (\n");
        // Commas go only between columns and the closing bracket is added after the loop, so the
        // statement is closed for any number of columns.
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            sql.append(ALL_COLUMNS[i]).append(" ").append(COLUMN_TYPES[i]);

            if (i < ALL_COLUMNS.length - 1) {
                sql.append(",\n");
            }
        }
        sql.append("\n");
        sql.append(");");

        return sql.toString();
    }

    public String SQL_DELETE() {
        Log.d(TAG, "SQL_DELETE()");
        return "DROP TABLE IF EXISTS " + ValuesResult.TABLE_NAME;
    }

}
