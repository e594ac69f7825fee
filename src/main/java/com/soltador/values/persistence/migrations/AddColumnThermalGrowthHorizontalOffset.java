/*
 * Gives the up and down SQL for the thermalgrowthhorizontaloffset column in values_details. The
 * methods return strings and never run them, and they ignore the db handle.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnThermalGrowthHorizontalOffset extends DbMigration {
    private static final String TAG = "AddColumnThermalGrowthHorizontalOffset";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // FLOAT yields REAL affinity in SQLite, and rows present before the change stay NULL.
        return "ALTER TABLE values_details ADD COLUMN thermalgrowthhorizontaloffset FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN thermalgrowthhorizontaloffset;\n";
    }
}
