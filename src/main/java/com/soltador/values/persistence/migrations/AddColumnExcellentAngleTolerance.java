/*
 * Paired migration for values_details: upgrade yields the ALTER that adds excellentangletolerance
 * and downgrade yields the ALTER that removes it. Both only log oldVersion and newVersion before
 * returning the text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnExcellentAngleTolerance extends DbMigration {
    private static final String TAG = "AddColumnExcellentAngleTolerance";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details ADD COLUMN excellentangletolerance FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        // Names the same column as upgrade, so renaming it on one side alone would leave the pair
        // out of step.
        return "ALTER TABLE values_details DROP COLUMN excellentangletolerance;\n";
    }
}
