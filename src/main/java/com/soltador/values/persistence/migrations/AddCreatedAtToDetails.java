/*
 * Builds the SQL that adds a created_at INTEGER column to values_details on upgrade and drops it
 * on downgrade. The statement is concatenated from pieces and returned instead of being run on db.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddCreatedAtToDetails extends DbMigration {
    private static final String TAG = "AddCreatedAtToDetails";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // The newline and the space before INTEGER keep the table name, ADD COLUMN, the column
        // name and the type apart.
        return "ALTER TABLE values_details\n"
                + "ADD COLUMN "
                + "created_at"
                + " INTEGER";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details\n"
                + "DROP COLUMN "
                + "created_at"
                + ";";
    }

}
