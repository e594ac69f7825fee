/*
 * Up and down statements for the lengthstoc column of values_details, built as plain strings. The
 * db handle is part of the overridden signature but is not used.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnLengthSToC extends DbMigration {
    private static final String TAG = "AddColumnLengthSToC";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // No DEFAULT is set, so rows already stored read NULL.
        return "ALTER TABLE values_details ADD COLUMN lengthstoc FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN lengthstoc;\n";
    }
}
