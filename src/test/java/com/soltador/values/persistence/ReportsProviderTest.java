/*
 * Checks how reports, their measurement rows and their photo rows are stored and read back through
 * ReportDBHelper, the DAOs and ReportsProvider. read() rebuilds a report from one cursor whose
 * first row is the report and whose later rows are measurements or photos. Tests compare the
 * result with the object that was saved. They cover update and delete of the dependent rows, the
 * read mark, deletes of unknown ids, NaN distances and comments in a result, change notifications,
 * item URIs and parcelling.
 */
package com.soltador.values.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.soltador.objects.Company;
import com.soltador.objects.ReportPicture;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.dao.ValuesResultDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;
import com.soltador.values.persistence.helper.ValuesDbHelper;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportsProviderTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();
    /**
     * ReportDBHelper goes through ValuesDetailsDAO, which also provides the one(...) cursor used
     * by read().
     */
    private final ReportDBHelper mHelper = new ReportDBHelper(new ValuesDetailsDAO(mApp));

    private static ValuesMeasurementResult result(double roll, double distance) {
        ValuesMeasurementResult r = new ValuesMeasurementResult();
        // Each result gets a date derived from its roll, so dates differ per row. For roll 2.5 the
        // date is 1000 + 25 = 1025 ms.
        r.setDate(new Date(1000L + (long) (roll * 10)));
        r.setRollS(roll);
        r.setRollM(-roll);
        r.setDistanceS(distance);
        r.setDistanceM(distance / 2);
        r.setDistanceOffsetS(0.001);
        r.setDistanceOffsetM(0.002);
        return r;
    }

    /**
     * The report has three results with rolls 1.5, 2.5 and 3.5. Its tolerance of 0.05 makes
     * usesTolerance() true.
     */
    private static ValuesReport report() {
        ValuesMachine machine = new ValuesMachine();
        machine.setMachineId("pump");
        machine.setMachineUuid("uuid-pump");
        machine.setPhotoData("/data/pump.jpg");
        ValuesReport report = new ValuesReport(new Company(), machine);
        report.setDate(new Date(123456789L));
        report.setDisplayUnit(ValueFormatter.DisplayUnit.IMPERIAL_MILS);
        report.setSerialDeviceUnitS("S, 17");
        report.setToleranceCheck(0.05);
        ArrayList<ValuesMeasurementResult> results = new ArrayList<>();
        results.add(result(1.5, 0.0001));
        results.add(result(2.5, 0.0002));
        results.add(result(3.5, -0.0003));
        report.setMeasurements(results);
        return report;
    }

    /**
     * Reads reports/id as the report screen does: the report row, then measurement and photo rows.
     */
    private ValuesReport read(long id) {
        // Returns null when the report id has no row. Each later row is told apart by the columns
        // the cursor exposes at that row: roll_m marks a measurement and photoIndex marks a photo.
        try (Cursor c = mHelper.getDAO().one(null, id)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ValuesReport report = new ValuesReport(c);
            while (c.moveToNext()) {
                if (c.getColumnIndex("roll_m") > -1) {
                    report.getMeasurements().add(new ValuesMeasurementResult(c));
                }
                if (c.getColumnIndex("photoIndex") > -1) {
                    report.getExtraPhotos().add(new ReportPicture(c));
                }
            }
            return report;
        }
    }

    /**
     * Compares the results in list order, including ids. The check on getReportId ties every read
     * result to the report it was read with.
     */
    private static void assertSameResults(ValuesReport expected, ValuesReport actual) {
        assertEquals(expected.getMeasurements().size(), actual.getMeasurements().size());
        for (int i = 0; i < expected.getMeasurements().size(); i++) {
            ValuesMeasurementResult e = expected.getMeasurements().get(i), a = actual.getMeasurements().get(i);
            assertEquals(e.getId(), a.getId());
            assertEquals(e.getDate(), a.getDate());
            assertEquals(e.getRollS(), a.getRollS(), 0);
            assertEquals(e.getRollM(), a.getRollM(), 0);
            assertEquals(e.getDistanceS(), a.getDistanceS(), 0);
            assertEquals(e.getDistanceM(), a.getDistanceM(), 0);
            assertEquals(e.getDistanceOffsetM(), a.getDistanceOffsetM(), 0);
            assertEquals(actual.getId(), a.getReportId());
        }
    }

    @Test
    public void reportIsInsertedReadUpdatedAndDeletedWithItsRows() {
        ValuesReport report = report();
        report.getExtraPhotos().add(new ReportPicture(null, "/data/extra0.jpg", 0));
        // insert returns the new report id. Ids written into the measurements by the insert let
        // assertSameResults compare ids later.
        report.setId(mHelper.insert(report));
        assertTrue(report.getId() > 0);

        ValuesReport read = read(report.getId());
        assertEquals(report.getDate(), read.getDate());
        assertEquals(ValueFormatter.DisplayUnit.IMPERIAL_MILS, read.getDisplayUnit());
        assertEquals("S, 17", read.getSerialDeviceUnitS());
        assertEquals(0.05, read.getToleranceCheck(), 0);
        assertTrue(read.usesTolerance());
        assertEquals("pump", read.getMachine().getMachineId());
        assertEquals("uuid-pump", read.getMachine().getMachineUuid());
        assertEquals("/data/pump.jpg", read.getMachine().getPhotoData());
        assertSameResults(report, read);
        assertEquals("/data/extra0.jpg", read.getExtraPhotos().get(0).getPhotoData());

        // The update drops the first result, changes the roll of the next one and sets the
        // tolerance to 0. It also keeps the stored photo and adds a new one, so the read-back
        // shows two photos and no tolerance use.
        report.getMeasurements().remove(0);
        report.getMeasurements().get(0).setRollS(9.5);
        report.setToleranceCheck(0);
        report.getExtraPhotos().set(0, read.getExtraPhotos().get(0));
        report.getExtraPhotos().add(new ReportPicture(null, "/data/extra1.jpg", 1));
        mHelper.update(report);
        read = read(report.getId());
        assertFalse(read.usesTolerance());
        assertSameResults(report, read);
        assertEquals(2, read.getExtraPhotos().size());

        // Deleting the report also removes its photo rows, as the query by reportId shows.
        mHelper.delete(report.getId());
        assertNull(read(report.getId()));
        try (Cursor c = mResolver.query(ReportsProvider.PHOTOS_URI, null, "reportId = ?", new String[]{"" + report.getId()}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void photoRowIsAddedAndListed() {
        long id = mHelper.insert(report());
        ContentValues photo = new ReportPicture(null, "/data/photo.jpg", 2).getValues();
        photo.put("reportId", id);
        // parseId takes the new photo row id from the URI that insert returns.
        long photoId = ContentUris.parseId(mResolver.insert(ReportsProvider.PHOTOS_URI, photo));

        try (Cursor c = mResolver.query(ReportsProvider.PHOTOS_URI, null, "reportId = ?", new String[]{"" + id}, null)) {
            assertTrue(c.moveToFirst());
            ReportPicture read = new ReportPicture(c);
            assertEquals(photoId, (long) read.getId());
            assertEquals("/data/photo.jpg", read.getPhotoData());
            assertEquals(2, read.getPhotoIndex());
            assertFalse(c.isNull(c.getColumnIndexOrThrow("created_at")));
        }
        // A photo inserted through the provider also appears when the report is read.
        assertEquals(1, read(id).getExtraPhotos().size());
    }

    @Test
    public void markReadAndDeleteOfUnknownReport() {
        long id = mHelper.insert(report());
        // Marking the report read sets unread to 0 and fills updated_at.
        mHelper.markReportRead(id);
        try (Cursor c = mResolver.query(ReportsProvider.REPORTS_URI, new String[]{"unread", "updated_at"}, "_id = ?",
                new String[]{"" + id}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            assertFalse(c.isNull(1));
        }
        // DAO delete returns false for id 0 and for an id with no row. A resolver delete on an
        // unknown item URI removes 0 rows.
        assertFalse(mHelper.getDAO().delete(0));
        assertFalse(mHelper.getDAO().delete(id + 1));
        assertEquals(0, mResolver.delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id + 1), null, null));
    }

    /**
     * A row with an S distance but no S offset, no M distance, a comment and no date, saved with
     * its report and then through the results DAO.
     */
    @Test
    public void resultKeepsItsDistancesAndComment() {
        ValuesMeasurementResult result = new ValuesMeasurementResult();
        result.setDistanceS(0.001);
        // NaN stands for a missing value in each of these distance and offset fields.
        result.setDistanceOffsetS(Double.NaN);
        result.setDistanceM(Double.NaN);
        result.setDistanceOffsetM(0.002);
        result.setComment("shim added");
        ValuesReport report = report();
        report.getMeasurements().clear();
        report.getMeasurements().add(result);
        long id = mHelper.insert(report);
        ValuesMeasurementResult read = read(id).getMeasurements().get(0);
        assertEquals(0.001, read.getDistanceS(), 0);
        assertTrue(Double.isNaN(read.getDistanceM()));
        assertEquals("shim added", read.getComment());

        // A results DAO over its own ValuesDbHelper reads the rows that the report insert wrote.
        ValuesResultDAO dao = new ValuesResultDAO(new ValuesDbHelper(mApp));
        read.setDistanceOffsetS(Double.NaN);
        read.setComment("checked");
        // Updating only the comment and the S offset leaves the S distance and the NaN M distance
        // as they were.
        dao.update(read);
        read = dao.readBasedOnReportId(id).get(0);
        assertEquals(0.001, read.getDistanceS(), 0);
        assertTrue(Double.isNaN(read.getDistanceM()));
        assertEquals("checked", read.getComment());
    }

    @Test
    public void itemUrisGiveTheirRowAndInsertsNotify() {
        ValuesReport report = report();
        long id = mHelper.insert(report);
        ContentValues photo = new ReportPicture(null, "/data/photo.jpg", 2).getValues();
        photo.put("reportId", id);
        Uri photoUri = mResolver.insert(ReportsProvider.PHOTOS_URI, photo);
        List<Uri> notified = new ArrayList<>();
        // Collects every URI the resolver was notified about so far, in any order.
        for (ShadowContentResolver.NotifiedUri n : shadowOf(mResolver).getNotifiedUris()) {
            notified.add(n.uri);
        }
        assertTrue(notified.containsAll(Arrays.asList(ReportsProvider.REPORTS_URI, ReportsProvider.MEASUREMENTS_URI, ReportsProvider.PHOTOS_URI)));

        try (Cursor c = mResolver.query(photoUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("/data/photo.jpg", new ReportPicture(c).getPhotoData());
        }
        // The measurement's id was set by the insert, so its item URI returns exactly that row,
        // with roll 2.5.
        try (Cursor c = mResolver.query(ContentUris.withAppendedId(ReportsProvider.MEASUREMENTS_URI, report.getMeasurements().get(1).getId()), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2.5, new ValuesMeasurementResult(c).getRollS(), 0);
        }
    }

    @Test
    public void reportSurvivesParcel() {
        ValuesReport report = report();
        report.setId(7);
        Parcel parcel = Parcel.obtain();
        report.writeToParcel(parcel, 0);
        // The read position is reset to the start, since writing left it at the end of the data.
        parcel.setDataPosition(0);
        ValuesReport copy = ValuesReport.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getId());
        assertEquals(report.getDate(), copy.getDate());
        assertEquals(ValueFormatter.DisplayUnit.IMPERIAL_MILS, copy.getDisplayUnit());
        assertEquals("uuid-pump", copy.getMachine().getMachineUuid());
        assertEquals(3, copy.getMeasurements().size());
        assertEquals(0.05, copy.getToleranceCheck(), 0);
    }
}
