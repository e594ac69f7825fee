/*
 * Supplies the SQL to add dem_low_temperature to machines on upgrade, defaulting to the inherited
 * DEFAULT_KELVIN, and to drop it on downgrade. The methods log a fixed message and ignore db and
 * both version numbers.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.utilities.Log;

public class AddDeMLowTempToMachineLib extends AddTemperatureColumnsMigration {
    private static final String TAG = "AddDeMLowTempToMachineLib";

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the DEFAULT clause, rows already in machines read the default value for this column
        // instead of NULL.
        Log.d(TAG, "upgrade()");

        // Double.toString(DEFAULT_KELVIN) renders "293.0", so the SQL ends "FLOAT DEFAULT 293.0". The
        // newline keeps "machines" apart from ADD.
        return "ALTER TABLE machines\n"
                + "ADD COLUMN "
                + "dem_low_temperature"
                + " FLOAT DEFAULT "
                + Double.toString(DEFAULT_KELVIN);
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade()");

        // Removes only dem_low_temperature; other temperature columns on machines are left in
        // place.
        return "ALTER TABLE machines\n"
                + "DROP COLUMN "
                + "dem_low_temperature"
                + ";";
    }

}
