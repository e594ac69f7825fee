/*
 * Supplies the SQL to add tolerancerpm to values_details on upgrade and to drop it on downgrade.
 * Both methods only log their arguments and return text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnToleranceRpm extends DbMigration {
    private static final String TAG = "AddColumnToleranceRpm";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // The type name VARCHAR contains CHAR, so SQLite gives the column TEXT affinity, and old
        // rows read NULL.
        return "ALTER TABLE values_details ADD COLUMN tolerancerpm VARCHAR;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN tolerancerpm;\n";
    }
}
