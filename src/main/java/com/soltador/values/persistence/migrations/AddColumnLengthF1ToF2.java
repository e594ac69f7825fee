/*
 * Defines one reversible values_details change as strings only: upgrade gives the ADD COLUMN for
 * lengthf1tof2 and downgrade the matching DROP COLUMN. The version arguments are only logged.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnLengthF1ToF2 extends DbMigration {
    private static final String TAG = "AddColumnLengthF1ToF2";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details ADD COLUMN lengthf1tof2 FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        // Must keep the exact column name used in upgrade so that it reverses that step.
        return "ALTER TABLE values_details DROP COLUMN lengthf1tof2;\n";
    }
}
