/*
 * Adds a nullable INTEGER updated_at column to values_result on upgrade and drops it on downgrade.
 * Each method logs the version pair and returns the statement as text; neither runs it on db.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddUpdatedAtToResults extends DbMigration {
    private static final String TAG = AddUpdatedAtToResults.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE values_result\n");
        // Without a DEFAULT, rows already in values_result read NULL in updated_at until something
        // sets it.
        sb.append("ADD COLUMN updated_at INTEGER");
        return sb.toString();
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE values_result\n");
        sb.append("DROP COLUMN updated_at;");
        return sb.toString();
    }
}
