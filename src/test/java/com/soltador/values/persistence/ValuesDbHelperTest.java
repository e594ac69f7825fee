package com.soltador.values.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.DbMigration;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.contract.ValuesDetailsContract;
import com.soltador.values.persistence.contract.ValuesResultContract;
import com.soltador.values.persistence.helper.ValuesDbHelper;
import com.soltador.values.persistence.migrations.AddColumnAcceptableAngleTolerance;
import com.soltador.values.persistence.migrations.AddColumnAcceptableOffsetTolerance;
import com.soltador.values.persistence.migrations.AddColumnCouplingDiameter;
import com.soltador.values.persistence.migrations.AddColumnExcellentAngleTolerance;
import com.soltador.values.persistence.migrations.AddColumnExcellentOffsetTolerance;
import com.soltador.values.persistence.migrations.AddColumnLengthCToM;
import com.soltador.values.persistence.migrations.AddColumnLengthF1ToF2;
import com.soltador.values.persistence.migrations.AddColumnLengthMToF1;
import com.soltador.values.persistence.migrations.AddColumnLengthSToC;
import com.soltador.values.persistence.migrations.AddColumnResultAsCorrected;
import com.soltador.values.persistence.migrations.AddColumnResultAsFound;
import com.soltador.values.persistence.migrations.AddColumnSoftFootCheck;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthHorizontalAngle;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthHorizontalOffset;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthVerticalAngle;
import com.soltador.values.persistence.migrations.AddColumnThermalGrowthVerticalOffset;
import com.soltador.values.persistence.migrations.AddColumnToleranceRpm;
import com.soltador.values.persistence.migrations.AddColumnUseGap;
import com.soltador.values.persistence.migrations.AddMachineUuidToDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Uses the plain android.app.Application instead of an application class from the manifest, so
 * only the helper's own code runs against the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValuesDbHelperTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    /**
     * Checks only that the expected names are a subset of the actual ones, so extra columns in the
     * table never fail a test. The message lists the whole actual set to show what is there.
     */
    private static void assertHas(Set<String> actual, Iterable<String> expected) {
        for (String name : expected) {
            assertTrue("missing column " + name + " in " + actual, actual.contains(name));
        }
    }

    /**
     * A new helper on each call; getWritableDatabase runs onCreate or onUpgrade, depending on the
     * user version stored in the file.
     */
    private SQLiteDatabase fresh() {
        return new ValuesDbHelper(mApp).getWritableDatabase();
    }

    @Test
    public void freshInstallCreatesEveryColumnInUse() {
        SQLiteDatabase db = fresh();
        ValuesMeasurementResult result = new ValuesMeasurementResult();
        result.setDate(new Date());
        Set<String> stamps = new HashSet<>(Arrays.asList("created_at", "updated_at", "deleted_at"));

        Set<String> details = columns(db, "values_details");
        // Beside the contract arrays, the key sets of the objects' getValues maps are checked, so
        // every key those objects put into a row exists as a column.
        assertHas(details, Arrays.asList(ValuesDetailsContract.ALL_COLUMNS));
        assertHas(details, Arrays.asList(ValuesDetailsContract.MINIMAL_COLUMNS));
        assertHas(details, new ValuesReport().getValues().keySet());
        assertHas(details, stamps);
        Set<String> machines = columns(db, "machines");
        assertHas(machines, Arrays.asList(MachineLibraryContract.ALL_COLUMNS));
        assertHas(machines, new ValuesMachine().getValues().keySet());
        // Named one by one because version 13 lacked the temperature and lengthStoM columns; a
        // fresh install must have them too.
        assertHas(machines, Arrays.asList("ndes_high_temperature", "dem_low_temperature", "lengthStoM"));
        Set<String> results = columns(db, "values_result");
        assertHas(results, Arrays.asList(ValuesResultContract.ALL_COLUMNS));
        assertHas(results, result.getValues().keySet());
        assertHas(results, stamps);
        assertHas(columns(db, "photos"), Arrays.asList(ReportPhotoContract.ALL_COLUMNS));
    }

    /**
     * Versions 1 to 5 had no tables of this helper.
     */
    @Test
    public void upgradeFromVersion1CreatesEveryTable() {
        // A file with no tables and user version 1; closing it before assertUpgraded lets the
        // helper reopen it and upgrade from 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("values.db"), null);
        old.setVersion(1);
        old.close();
        assertUpgraded();
    }

    /**
     * Version 6 first created tables; its details table had no machineUuid yet.
     */
    private void version6() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("values.db"), null);
        StringBuilder sql = new StringBuilder("CREATE TABLE values_details (");
        // Takes column i with COLUMN_TYPES[i], so the two contract arrays must stay the same
        // length and in the same order; only machineUuid is left out.
        for (int i = 0; i < ValuesDetailsContract.ALL_COLUMNS.length; i++) {
            if (!ValuesDetailsContract.ALL_COLUMNS[i].equals("machineUuid")) {
                sql.append(i > 0 ? ", " : "").append(ValuesDetailsContract.ALL_COLUMNS[i]).append(' ').append(ValuesDetailsContract.COLUMN_TYPES[i]);
            }
        }
        old.execSQL(sql.append(")").toString());
        // The result table is built from the current contract, so only the details table differs
        // from the current schema.
        old.execSQL(new ValuesResultContract().SQL_CREATE());
        // A details row with _id 3 and a result row pointing at it through measurement_id 3, both
        // read back after the upgrade.
        old.execSQL("INSERT INTO values_details (_id, machineid, tolerance) VALUES (3, 'pump', 0.05)");
        old.execSQL("INSERT INTO values_result (measurement_id, roll_s) VALUES (3, 1.5)");
        // Stamped 6 so that the helper upgrades from 6 to 15 when the file is next opened.
        old.setVersion(6);
        old.close();
    }

    @Test
    public void upgradeFromVersion6KeepsRowsAndMatchesFreshSchema() {
        version6();
        assertUpgraded();
        SQLiteDatabase db = fresh();
        // Only the first foreign key row is checked; after the upgrade it must lead from
        // machineUuid to machines.
        try (Cursor c = db.rawQuery("PRAGMA foreign_key_list(values_details)", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("machines", c.getString(c.getColumnIndexOrThrow("table")));
            assertEquals("machineUuid", c.getString(c.getColumnIndexOrThrow("from")));
        }
        // Selecting machineUuid would fail if the upgrade had not added the column; its value is
        // not checked.
        try (Cursor c = db.rawQuery("SELECT machineid, tolerance, machineUuid FROM values_details WHERE _id = 3", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pump", c.getString(0));
            assertEquals(0.05, c.getDouble(1), 0);
        }
        try (Cursor c = db.rawQuery("SELECT roll_s FROM values_result WHERE measurement_id = 3", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1.5, c.getDouble(0), 0);
        }
    }

    /**
     * Each column step of version 12 undoes itself on the upgraded details table.
     */
    @Test
    public void version12StepsDowngradeTheirColumns() {
        version6();
        // Upgrades the version 6 file to 15 first, so the steps start from the full upgraded
        // details table.
        SQLiteDatabase db = fresh();
        DbMigration[] steps = {new AddMachineUuidToDetails(), new AddColumnSoftFootCheck(), new AddColumnUseGap(),
                new AddColumnResultAsCorrected(), new AddColumnResultAsFound(), new AddColumnAcceptableAngleTolerance(),
                new AddColumnAcceptableOffsetTolerance(), new AddColumnCouplingDiameter(), new AddColumnExcellentAngleTolerance(),
                new AddColumnExcellentOffsetTolerance(), new AddColumnLengthCToM(), new AddColumnLengthF1ToF2(),
                new AddColumnLengthMToF1(), new AddColumnLengthSToC(), new AddColumnToleranceRpm(),
                new AddColumnThermalGrowthVerticalOffset(), new AddColumnThermalGrowthHorizontalOffset(),
                new AddColumnThermalGrowthVerticalAngle(), new AddColumnThermalGrowthHorizontalAngle()};
        // Each downgrade returns SQL that is run on the table as the previous steps left it. For
        // example, N columns before the 19 steps must leave N - 19, one column removed per step.
        int before = columns(db, "values_details").size();
        for (DbMigration step : steps) {
            db.execSQL(step.downgrade(db, 15, 11));
        }
        Set<String> left = columns(db, "values_details");
        assertEquals(before - steps.length, left.size());
        // Spot-checks the columns of the first and the last step.
        assertTrue(!left.contains("machineUuid") && !left.contains("thermalgrowthhorizontalangle"));
    }

    /**
     * Version 13 had the machines and photos tables but no temperature or lengthStoM columns.
     */
    @Test
    public void upgradeFromVersion13KeepsRowsAndMatchesFreshSchema() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("values.db"), null);
        // Builds the version 13 schema by running the helper's upgrade from 1 only up to 13; the
        // next line checks that no later column slipped in.
        new ValuesDbHelper(mApp).onUpgrade(old, 1, 13);
        assertTrue(!columns(old, "machines").contains("lengthStoM"));
        ContentValues machine = new ContentValues();
        machine.put("machineid", "fan");
        machine.put("machineUuid", "u-1");
        old.insert("machines", null, machine);
        ContentValues photo = new ContentValues();
        photo.put("reportId", 4);
        photo.put("photodata", "/p.jpg");
        old.insert("photos", null, photo);
        // Stamped 13, so the next open through the helper upgrades from 13 to 15 over these rows.
        old.setVersion(13);
        old.close();

        assertUpgraded();
        SQLiteDatabase db = fresh();
        try (Cursor c = db.rawQuery("SELECT machineid, ndes_low_temperature FROM machines WHERE machineUuid = 'u-1'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("fan", c.getString(0));
            // ndes_low_temperature was never inserted, so 293.0 has to come from what the upgrade
            // gives existing rows in that new column.
            assertEquals(293.0, c.getDouble(1), 0);
        }
        try (Cursor c = db.rawQuery("SELECT photodata FROM photos WHERE reportId = 4", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("/p.jpg", c.getString(0));
        }
    }

    /**
     * Opens the old file through the helper, then compares its tables with a fresh install's.
     */
    private void assertUpgraded() {
        // Opening the old file through the helper runs the upgrade; the stored version must then
        // be 15.
        SQLiteDatabase upgraded = fresh();
        assertEquals(15, upgraded.getVersion());
        // An in-memory database on which onCreate is called directly, with no version check, as
        // the reference for a fresh install.
        SQLiteDatabase other = SQLiteDatabase.create(null);
        new ValuesDbHelper(mApp).onCreate(other);
        for (String table : new String[]{"values_details", "values_result", "machines", "photos"}) {
            // Compares column-name sets only, so order, types, defaults and constraints may still
            // differ without failing.
            assertEquals(table, columns(other, table), columns(upgraded, table));
        }
        other.close();
    }
}
