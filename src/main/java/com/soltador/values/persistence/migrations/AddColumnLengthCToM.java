/*
 * Migration text for values_details: upgrade returns the ALTER that adds the FLOAT column
 * lengthctom and downgrade returns its DROP. Neither method uses db.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddColumnLengthCToM extends DbMigration {
    private static final String TAG = "AddColumnLengthCToM";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        // Without a DEFAULT, each row already stored reads NULL in this column.
        return "ALTER TABLE values_details ADD COLUMN lengthctom FLOAT;\n";
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        return "ALTER TABLE values_details DROP COLUMN lengthctom;\n";
    }
}
