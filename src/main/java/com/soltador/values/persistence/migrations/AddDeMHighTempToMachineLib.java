/*
 * Returns the SQL that adds dem_high_temperature to the machines table as a FLOAT whose default
 * comes from the inherited DEFAULT_KELVIN, plus the matching DROP on downgrade. Neither db nor the
 * version arguments are used.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddDeMHighTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = "AddDeMHighTempToMachineLib";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because a DEFAULT is declared, rows already in machines read that value instead of NULL
        // once the column exists.
        Log.d(TAG, "upgrade()");

        // Double.toString(DEFAULT_KELVIN) gives "293.0", so the statement ends "FLOAT DEFAULT 293.0".
        return "ALTER TABLE machines\n"
                + "ADD COLUMN "
                + "dem_high_temperature"
                + " FLOAT DEFAULT "
                + Double.toString(DEFAULT_KELVIN);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        // Dropping the column also discards any temperatures stored in it.
        return "ALTER TABLE machines\n"
                + "DROP COLUMN "
                + "dem_high_temperature"
                + ";";
    }

}
