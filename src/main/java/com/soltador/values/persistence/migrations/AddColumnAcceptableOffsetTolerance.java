/*
 * Returns, rather than runs, the SQL for one values_details schema step. Upgrade adds
 * acceptableoffsettolerance and downgrade drops that same column, so running the second after the
 * first restores the earlier table shape.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnAcceptableOffsetTolerance extends DbMigration {
    private static final String TAG = "AddColumnAcceptableOffsetTolerance";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // FLOAT gives the column REAL affinity in SQLite, and rows already present hold NULL.
        return "ALTER TABLE values_details ADD COLUMN acceptableoffsettolerance FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN acceptableoffsettolerance;\n";
    }
}
