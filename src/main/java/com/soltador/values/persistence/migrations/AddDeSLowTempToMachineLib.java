/*
 * Returns the migration text for des_low_temperature on machines: upgrade adds a FLOAT column
 * whose default is the inherited DEFAULT_KELVIN, and downgrade drops it. Both log a fixed message
 * and leave db untouched.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddDeSLowTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = "AddDeSLowTempToMachineLib";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of the DEFAULT clause, rows already in machines see the default here instead of
        // NULL.
        Log.d(TAG, "upgrade()");

        // Double.toString(DEFAULT_KELVIN) yields "293.0", so the statement reads "FLOAT DEFAULT 293.0". The
        // newline separates the table name from ADD.
        return "ALTER TABLE machines\n"
                + "ADD COLUMN "
                + "des_low_temperature"
                + " FLOAT DEFAULT "
                + Double.toString(DEFAULT_KELVIN);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        // Reverses upgrade by removing des_low_temperature, which discards its stored values.
        return "ALTER TABLE machines\n"
                + "DROP COLUMN "
                + "des_low_temperature"
                + ";";
    }

}
