/*
 * Exercises MachinesProvider through the ContentResolver: insert, list, item query, update and
 * delete of machine rows. It also covers the report count and timestamps that a machine row
 * carries. Each test inserts its own rows through a fresh resolver and reads them back with
 * queries on the list URI or an item URI built from the returned uuid.
 */
package com.soltador.values.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the providers run without the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MachinesProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a machine whose tag is derived from its id, so updates can later be found by tag.
     */
    private ValuesMachine machine(String id) {
        ValuesMachine machine = new ValuesMachine();
        machine.setMachineId(id);
        machine.setRawTag("tag-" + id);
        machine.usesToleranceCheck(true);
        machine.setToleranceCheck(0.05);
        return machine;
    }

    @Test
    public void insertListFindUpdateAndDeleteMachine() {
        Uri pump = mResolver.insert(MachinesProvider.MACHINES_URI, machine("pump").getValues());
        // The first insert notifies the list URI.
        assertEquals(MachinesProvider.MACHINES_URI, shadowOf(mResolver).getNotifiedUris().get(0).uri);
        mResolver.insert(MachinesProvider.MACHINES_URI, machine("fan").getValues());
        String uuid = pump.getLastPathSegment();
        // The last path segment of the returned URI is the machine uuid, 36 characters long as in
        // the standard hyphenated UUID text form.
        assertEquals(36, uuid.length());

        // Sorting by machineid ascending puts "fan" before "pump".
        try (Cursor c = mResolver.query(MachinesProvider.MACHINES_URI, new String[]{"_id", "machineid", "machineUuid"},
                null, null, "machineid ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("fan", c.getString(1));
        }

        // The item URI returns just that machine. The raw tag reads back through the tagUUID
        // column.
        try (Cursor c = mResolver.query(pump, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            ValuesMachine read = new ValuesMachine(c);
            assertEquals("pump", read.getMachineId());
            assertEquals(uuid, read.getMachineUuid());
            assertTrue(read.usesToleranceCheck());
            assertEquals(0.05, read.getToleranceCheck(), 0);
            assertEquals("tag-pump", c.getString(c.getColumnIndexOrThrow("tagUUID")));
        }
        // The item query also accepts a selection with a table-qualified column name.
        try (Cursor c = mResolver.query(pump, null, "machines.machineid = ?", new String[]{"pump"}, null)) {
            assertTrue(c.moveToFirst());
        }

        ValuesMachine changed = machine("pump 2");
        changed.setMachineUuid(uuid);
        // Updating through the item URI with the same uuid changes exactly one row, and the new
        // tag then finds the new id.
        assertEquals(1, mResolver.update(pump, changed.getValues(), null, null));
        try (Cursor c = mResolver.query(MachinesProvider.MACHINES_URI, new String[]{"machineid"}, "tagUUID = ?",
                new String[]{"tag-pump 2"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pump 2", c.getString(0));
        }

        // After the delete, the item URI returns no row while "fan" remains in the list.
        assertEquals(1, mResolver.delete(pump, null, null));
        try (Cursor c = mResolver.query(pump, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
        try (Cursor c = mResolver.query(MachinesProvider.MACHINES_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void machineRowCountsItsReportsAndStampsTimes() {
        String uuid = mResolver.insert(MachinesProvider.MACHINES_URI, machine("pump").getValues()).getLastPathSegment();
        ContentValues report = new ContentValues();
        report.put("machineUuid", uuid);
        mResolver.insert(ReportsProvider.REPORTS_URI, report);
        mResolver.insert(ReportsProvider.REPORTS_URI, report);
        // The third report has deleted_at set, so the machine row counts only the other two.
        report.put("deleted_at", 1L);
        mResolver.insert(ReportsProvider.REPORTS_URI, report);

        try (Cursor c = mResolver.query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, uuid), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow("number_of_reports")));
            // created_at is filled in when the machine is inserted, while deleted_at stays null.
            assertNotNull(c.getString(c.getColumnIndexOrThrow("created_at")));
            assertTrue(c.isNull(c.getColumnIndexOrThrow("deleted_at")));
        }
    }
}
