/*
 * Produces the two SQL strings for the excellentoffsettolerance column on values_details, one to
 * add it on upgrade and one to drop it on downgrade. Nothing is executed against db.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnExcellentOffsetTolerance extends DbMigration {
    private static final String TAG = "AddColumnExcellentOffsetTolerance";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // Declared FLOAT, so SQLite stores values with REAL affinity, and older rows stay NULL.
        return "ALTER TABLE values_details ADD COLUMN excellentoffsettolerance FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN excellentoffsettolerance;\n";
    }
}
