/*
 * Produces the SQL pair for created_at on values_result, adding the column as INTEGER on upgrade
 * and dropping it on downgrade. Only the version numbers are logged, and db is unused.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddCreatedAtToResults extends DbMigration {
    private static final String TAG = "AddCreatedAtToResults";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // Joins to ALTER TABLE values_result, a newline, then ADD COLUMN created_at INTEGER, and
        // existing rows read NULL.
        return "ALTER TABLE values_result\n"
                + "ADD COLUMN "
                + "created_at"
                + " INTEGER";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_result\n"
                + "DROP COLUMN "
                + "created_at"
                + ";";
    }

}
