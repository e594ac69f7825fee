/*
 * Links values_details rows to machines by adding a machineUuid column that references
 * machines.machineUuid, and drops that column on downgrade. Both methods only log and return the
 * SQL text.
 */
package com.soltador.values.persistence.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.DbMigration;
import com.soltador.utilities.Log;

public class AddMachineUuidToDetails extends DbMigration {
    private static final String TAG = AddMachineUuidToDetails.class.getSimpleName();

    @Override
    public String upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrade(db, " + oldVersion + "," + newVersion + ")");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE values_details\n");
        // VARCHAR(36) fits the 36-character UUID.randomUUID().toString() strings that
        // MachinesProvider stores as machineUuid.
        sb.append("ADD COLUMN machineUuid VARCHAR(36)\n");
        // The named constraint belongs to the same ADD COLUMN clause; existing detail rows start
        // as NULL, which a foreign key accepts.
        sb.append("CONSTRAINT FK_Machines_MachineUuid REFERENCES machines(machineUuid);");
        return sb.toString();
    }

    @Override
    public String downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade(db, " + oldVersion + "," + newVersion + ")");

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE values_details\n");
        sb.append("DROP COLUMN machineUuid;");
        return sb.toString();
    }
}
