/*
 * Builds the migration text for thermalgrowthhorizontalangle on values_details: upgrade returns
 * the ADD COLUMN as FLOAT and downgrade returns the DROP COLUMN. Each logs its version numbers
 * before returning.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnThermalGrowthHorizontalAngle extends DbMigration {
    private static final String TAG = "AddColumnThermalGrowthHorizontalAngle";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // Existing rows get NULL here, since the column has no DEFAULT.
        return "ALTER TABLE values_details ADD COLUMN thermalgrowthhorizontalangle FLOAT;";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN thermalgrowthhorizontalangle;";
    }
}
