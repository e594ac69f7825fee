/*
 * Supplies the up and down SQL for the couplingdiameter column of values_details. The db argument
 * is passed in but not used, and the version numbers only reach the debug log.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnCouplingDiameter extends DbMigration {
    private static final String TAG = "AddColumnCouplingDiameter";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // Existing rows get NULL because no DEFAULT clause is set.
        return "ALTER TABLE values_details ADD COLUMN couplingdiameter FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN couplingdiameter;\n";
    }
}
