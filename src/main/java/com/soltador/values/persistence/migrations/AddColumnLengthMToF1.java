/*
 * Returns the SQL that adds lengthmtof1 to values_details on upgrade and removes it on downgrade.
 * Both methods log their version arguments and leave the passed db alone.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnLengthMToF1 extends DbMigration {
    private static final String TAG = "AddColumnLengthMToF1";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // FLOAT maps to REAL affinity, and existing rows start as NULL.
        return "ALTER TABLE values_details ADD COLUMN lengthmtof1 FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN lengthmtof1;\n";
    }
}
