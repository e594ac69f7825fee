/*
 * Builds the up and down SQL for des_high_temperature on the machines table. Upgrade adds it as
 * FLOAT with the inherited DEFAULT_KELVIN as its default, and downgrade drops it; db and the
 * version arguments go unused.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddDeSHighTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = "AddDeSHighTempToMachineLib";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The declared DEFAULT means machines rows that existed before the change read that
        // default rather than NULL.
        Log.d(TAG, "upgrade()");

        // Double.toString(DEFAULT_KELVIN) yields "293.0", producing "FLOAT DEFAULT 293.0" in the returned
        // SQL.
        return "ALTER TABLE machines\n"
                + "ADD COLUMN "
                + "des_high_temperature"
                + " FLOAT DEFAULT "
                + Double.toString(DEFAULT_KELVIN);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        // Drops the same column that upgrade adds, along with any values already stored in it.
        return "ALTER TABLE machines\n"
                + "DROP COLUMN "
                + "des_high_temperature"
                + ";";
    }

}
