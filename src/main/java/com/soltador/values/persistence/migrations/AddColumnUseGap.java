/*
 * Returns the values_details migration for usegap: upgrade adds it as an INTEGER column and
 * downgrade drops it. Neither method touches the db argument.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnUseGap extends DbMigration {
    private static final String TAG = "AddColumnUseGap";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // The column gets INTEGER affinity, and rows present before the upgrade hold NULL.
        return "ALTER TABLE values_details ADD COLUMN usegap INTEGER;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN usegap;\n";
    }
}
