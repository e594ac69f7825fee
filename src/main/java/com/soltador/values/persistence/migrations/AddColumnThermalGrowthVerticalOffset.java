/*
 * Returns the ALTER statements for thermalgrowthverticaloffset on values_details, adding the
 * column as FLOAT on upgrade and removing it on downgrade. The db argument is unused and nothing
 * is executed here.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnThermalGrowthVerticalOffset extends DbMigration {
    private static final String TAG = "AddColumnThermalGrowthVerticalOffset";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // No DEFAULT is set, so existing rows read NULL after the column is added.
        return "ALTER TABLE values_details ADD COLUMN thermalgrowthverticaloffset FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN thermalgrowthverticaloffset;\n";
    }
}
