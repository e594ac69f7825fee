/*
 * Returns the SQL that adds deleted_at as an INTEGER column on values_details for upgrade and
 * drops it for downgrade. Both methods log the version numbers and never touch db.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddDeletedAtToDetails extends DbMigration {
    private static final String TAG = "AddDeletedAtToDetails";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // No DEFAULT is given, so existing rows start with deleted_at as NULL.
        return "ALTER TABLE values_details\n"
                + "ADD COLUMN "
                + "deleted_at"
                + " INTEGER";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        // The trailing semicolon ends the statement right after the column name.
        return "ALTER TABLE values_details\n"
                + "DROP COLUMN "
                + "deleted_at"
                + ";";
    }

}
