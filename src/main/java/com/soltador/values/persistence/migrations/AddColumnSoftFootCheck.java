/*
 * Returns SQL for the softfootcheckperformed column on values_details: upgrade adds it as INTEGER
 * and downgrade drops that same column. The db argument is passed to both methods but not used.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnSoftFootCheck extends DbMigration {
    private static final String TAG = "AddColumnSoftFootCheck";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No DEFAULT is given, so rows already present read NULL in the new column.
        return "ALTER TABLE values_details ADD COLUMN softfootcheckperformed INTEGER;;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN softfootcheckperformed;\n";
    }
}
