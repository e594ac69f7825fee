/*
 * Supplies the schema change for resultascorrected on values_details: upgrade returns an ADD
 * COLUMN of type INTEGER and downgrade returns the DROP COLUMN for the same name. Neither method
 * runs SQL itself.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnResultAsCorrected extends DbMigration {
    private static final String TAG = "AddColumnResultAsCorrected";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // The column gets INTEGER affinity, and existing rows hold NULL until written.
        return "ALTER TABLE values_details ADD COLUMN resultascorrected INTEGER;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN resultascorrected;\n";
    }
}
