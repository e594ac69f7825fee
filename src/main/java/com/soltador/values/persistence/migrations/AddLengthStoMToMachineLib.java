/*
 * Adds a FLOAT lengthStoM column to the machines table on upgrade and drops it on downgrade. Both
 * methods only log and return the SQL text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddLengthStoMToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = AddLengthStoMToMachineLib.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE machines\n");
        // Unlike the temperature subclasses, no DEFAULT_KELVIN is appended, so existing machine
        // rows hold NULL in this column.
        sb.append("ADD COLUMN lengthStoM FLOAT ");
        return sb.toString();
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE machines\n");
        sb.append("DROP COLUMN lengthStoM;");
        return sb.toString();
    }
}
