/*
 * Describes a reversible values_details step as SQL text: upgrade adds thermalgrowthverticalangle
 * as a FLOAT column and downgrade drops it. Each method logs oldVersion and newVersion before it
 * returns.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnThermalGrowthVerticalAngle extends DbMigration {
    private static final String TAG = "AddColumnThermalGrowthVerticalAngle";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details ADD COLUMN thermalgrowthverticalangle FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        // Drops the same column that upgrade adds, which keeps the pair symmetric.
        return "ALTER TABLE values_details DROP COLUMN thermalgrowthverticalangle;\n";
    }
}
