/*
 * Returns the SQL pair for the resultasfound column on values_details. It adds the column as
 * INTEGER on upgrade and drops it on downgrade, and does nothing else but write a debug log.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnResultAsFound extends DbMigration {
    private static final String TAG = "AddColumnResultAsFound";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details ADD COLUMN resultasfound INTEGER;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        // Reverses exactly the column that upgrade adds, using the same name.
        return "ALTER TABLE values_details DROP COLUMN resultasfound;\n";
    }
}
