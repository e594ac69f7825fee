/*
 * Adds an ndes_high_temperature FLOAT column to machines with DEFAULT_KELVIN as its default, and
 * drops it on downgrade. Both methods only log and return SQL text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddNdeSHighTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = AddNdeSHighTempToMachineLib.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade()");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE machines\n");
        // Double.toString turns 293.0 into "293.0", making the clause DEFAULT 293.0, which SQLite
        // writes into each existing row.
        sb.append("ADD COLUMN ndes_high_temperature FLOAT DEFAULT ").append(Double.toString(DEFAULT_KELVIN));
        return sb.toString();
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE machines\n");
        sb.append("DROP COLUMN ndes_high_temperature;");
        return sb.toString();
    }
}
