/*
 * Builds the SQL for one values_details schema step: upgrade adds the acceptableangletolerance
 * column and downgrade drops it again. Neither method touches db; each only logs the version
 * numbers and returns the statement text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnAcceptableAngleTolerance extends DbMigration {
    private static final String TAG = "AddColumnAcceptableAngleTolerance";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // No DEFAULT is given, so rows already in the table read NULL in this column.
        return "ALTER TABLE values_details ADD COLUMN acceptableangletolerance FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN acceptableangletolerance;\n";
    }
}
