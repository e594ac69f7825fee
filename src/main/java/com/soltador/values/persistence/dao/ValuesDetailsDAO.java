/*
 * Reads and writes values reports through the reports content provider, keeping a report row, its
 * measurement result rows and its extra photo rows in step. Insert and update each build one batch
 * of provider operations, run it with performOperations, then copy the new result ids from the
 * batch results back onto the report's measurement objects by batch position. Update and
 * delete(long) also remove the photo and signature files a report referred to, and do so only
 * after their batch has succeeded, so a failed batch leaves those files in place.
 */
package com.soltador.values.persistence.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.soltador.objects.ReportPicture;
import com.soltador.persistence.dao.AbstractDetailsDAO;
import com.soltador.utilities.Log;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.contract.ValuesDetailsContract;
import com.soltador.values.persistence.contract.ValuesResultContract;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;

public class ValuesDetailsDAO extends AbstractDetailsDAO<ValuesReport> {
    private static final String TAG = "ValuesDetailsDAO";

    public ValuesDetailsDAO(Context context) {
        super(context, "com.soltador.values.persistence.providers.reports");
    }

    @Override
    public Cursor one(String[] projection, long id) {
        return getResolver().query(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id),
                projection, null, null, null);
    }

    @Override
    public Cursor some(String[] projection, String selection, String[] selectionArgs) {
        // Rows come back ordered by created_at, oldest first; selection and its arguments pass
        // through unchanged.
        return getResolver().query(
                ReportsProvider.REPORTS_URI,
                projection, selection, selectionArgs, "created_at ASC");
    }

    @Override
    public Cursor all(String[] projection) {
        return getResolver().query(
                ReportsProvider.REPORTS_URI,
                projection, null, null, "created_at ASC");
    }

    @Override
    public long insert(ValuesReport entity) {
        // Returned unchanged as -1 when the batch throws.
        long result = -1;

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Insert measurement
        batch.add(ContentProviderOperation.newInsert(ReportsProvider.REPORTS_URI)
                .withValues(entity.getValues())
                .build());
        // The report insert is the first operation, so this is 0; the result and photo inserts
        // refer back to it for the report's new id.
        int measurementIndex = batch.size() - 1;

        // Batch positions of the result inserts, used to read back their new ids
        ArrayList<Integer> resultIndices = new ArrayList<>();

        int i;

        // Insert results
        for (i = 0; i < entity.getMeasurements().size(); i++) {
            final ValuesMeasurementResult measurementResult = entity.getMeasurements().get(i);
            // withValueBackReference fills measurement_id from the report insert's result in the
            // same batch, since that id does not exist until the batch runs.
            batch.add(ContentProviderOperation
                    .newInsert(ReportsProvider.MEASUREMENTS_URI)
                    .withValues(measurementResult.getValues())
                    .withValueBackReference(ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID, measurementIndex)
                    .build());
            // Example: two results and one photo give batch positions 0 for the report, 1 and 2
            // for the results and 3 for the photo, so resultIndices holds 1 and 2.
            resultIndices.add(batch.size() - 1);
        }

        // Insert extra photos
        for (i = 0; i < entity.getExtraPhotos().size(); i++) {
            final ReportPicture picture = entity.getExtraPhotos().get(i);
            // Null entries in the photo list are skipped rather than inserted.
            if (picture == null) {
                continue;
            }
            batch.add(ContentProviderOperation
                    .newInsert(ReportsProvider.PHOTOS_URI)
                    .withValues(picture.getValues())
                    .withValueBackReference("reportId", measurementIndex)
                    .build());
        }

        try {
            ContentProviderResult[] cpr = performOperations(batch);
            // The first one is the insertion of measurement, which returns the result/report id
            result = ContentUris.parseId(cpr[measurementIndex].uri);

            // After insert, update entity with new result ids:
            for (i = 0; i < resultIndices.size(); i++) {
                // The i-th stored position belongs to the i-th measurement because both loops walk
                // the same list in the same order, so the list must not change between building
                // the batch and this loop.
                final ValuesMeasurementResult measurementResult = entity.getMeasurements().get(i);
                final int cprIndex = resultIndices.get(i);
                final Uri newUri = cpr[cprIndex].uri;
                measurementResult.setId(ContentUris.parseId(newUri));
            }
        } catch (RemoteException e) {
            // On either failure no result id is changed and -1 is returned.
            Log.e(TAG, "Failed to insert new report (1)", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Failed to insert new report (2)", e);
        }

        return result;
    }

    @Override
    public int update(ValuesReport entity) {
        // Stays 0 when the batch fails; otherwise it becomes the row count of the final report
        // update.
        int rowsAffected = 0;

        // Operation 0 deletes every result row with this report id; it has to come before the
        // inserts, or it would also remove the rows just written.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Remove the existing results, they are inserted again below
        batch.add(ContentProviderOperation
                .newDelete(ReportsProvider.MEASUREMENTS_URI)
                .withSelection(ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID + " = ?", new String[]{Long.toString(entity.getId())})
                .build());

        // Batch positions of the result inserts, used to read back their new ids
        ArrayList<Integer> resultIndices = new ArrayList<>();

        int i;

        // Update results
        for (i = 0; i < entity.getMeasurements().size(); i++) {
            final ValuesMeasurementResult result = entity.getMeasurements().get(i);
            // The report id is already known, so measurement_id is set directly instead of by back
            // reference; with n results the inserts sit at positions 1 to n.
            batch.add(ContentProviderOperation
                    .newInsert(ReportsProvider.MEASUREMENTS_URI)
                    .withValues(result.getValues())
                    .withValue(ValuesResultContract.ValuesResult.COLUMN_NAME_MEASUREMENTID, entity.getId())
                    .build());
            resultIndices.add(batch.size() - 1);
        }

        // Find any files that should be deleted
        Cursor query = getResolver().query(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, entity.getId()),
                new String[]{"photodata", "signaturedata"},
                null, null, null, null);
        query.moveToFirst();
        String oldMeasurementPhotoFile = query.getString(query.getColumnIndexOrThrow("photodata"));
        String oldSignatureFile = query.getString(query.getColumnIndexOrThrow("signaturedata"));
        query.close();


        // Insert extra photos
        for (i = 0; i < entity.getExtraPhotos().size(); i++) {
            final ReportPicture picture = entity.getExtraPhotos().get(i);
            if (picture == null) {
                continue;
            } else if (picture.getId() != null) { // Don't insert a photo with an ID, that already has a db entry
                continue;
            }
            batch.add(ContentProviderOperation
                    .newInsert(ReportsProvider.PHOTOS_URI)
                    .withValues(picture.getValues())
                    .withValue("reportId", entity.getId())
                    .build());
        }

        // Update measurement
        batch.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, entity.getId()))
                .withValues(entity.getValues())
                .build());

        try {
            ContentProviderResult[] cprs = performOperations(batch);

            // Deletes the old photo file only when a path was stored and the machine now names a
            // different one; the same rule for the signature file. A failed batch keeps both.
            if (oldMeasurementPhotoFile != null && !oldMeasurementPhotoFile.equals(entity.getMachine().getPhotoData())) {
                deleteFile(oldMeasurementPhotoFile);
            }
            if (oldSignatureFile != null && !oldSignatureFile.equals(entity.getSignatureFile())) {
                deleteFile(oldSignatureFile);
            }

            // After insert, update entity with new result ids:
            for (i = 0; i < resultIndices.size(); i++) {
                final ValuesMeasurementResult measurementResult = entity.getMeasurements().get(i);
                final int cprIndex = resultIndices.get(i);
                final Uri newUri = cprs[cprIndex].uri;
                measurementResult.setId(ContentUris.parseId(newUri));
            }

            // The report update was added last, so the final batch result carries its row count.
            rowsAffected = cprs[batch.size() - 1].count;
        } catch (RemoteException e) {
            // Failures are only printed; rowsAffected stays 0 and neither file is deleted.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    @Override
    public boolean delete(long id) {
        // Synchronised on this DAO, so two delete(long) calls on one instance do not interleave
        // their path lookup, batch and file removal.
        synchronized (this) {
            // Ids of 0 or below return false before any query.
            if (id <= 0) {
                return false;
            }

            // Get file strings to delete
            Cursor cursor = getResolver().query(
                    ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id),
                    ValuesDetailsContract.ALL_COLUMNS,
                    null, null, null);
            if (cursor == null) {
                Log.w(TAG, "Report cursor is null. Aborting delete opertation");
                return false;
            }
            // found is false when no report has this id; the delete batch still runs, but both
            // file paths stay null.
            final boolean found = cursor.moveToFirst();

            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id)).build());
            // The single delete is operation 0, so its row count is read from there.
            int cprIndex = 0;

            // The files referenced by the report, deleted once the batch has run
            String signatureFile = null;
            String measurementPhotoFile = null;
            final int signatureStringColumn = cursor.getColumnIndex("signaturedata");
            // Skipped when no row matches, or the column is absent or NULL.
            if (found && signatureStringColumn != -1 && !cursor.isNull(signatureStringColumn)) {
                signatureFile = cursor.getString(signatureStringColumn);
            }
            final int measurementPhotoColumn = cursor.getColumnIndex("photodata");
            if (found && measurementPhotoColumn != -1 && !cursor.isNull(measurementPhotoColumn)) {
                measurementPhotoFile = cursor.getString(measurementPhotoColumn);
            }

            cursor.close();

            ContentProviderResult[] cprs = new ContentProviderResult[]{};
            try {
                // On failure false is returned before the files are touched, so they stay on disk.
                cprs = performOperations(batch);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }
            deleteFile(signatureFile);
            deleteFile(measurementPhotoFile);

            // True only when the provider reports at least one deleted row.
            return cprs[cprIndex].count > 0;
        }
    }

    @Override
    public boolean delete(ValuesReport entity) {
        // Deletes the report row directly, without the lock, the id check or the removal of the
        // photo and signature files that delete(long) performs.
        return getResolver().delete(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, entity.getId()),
                null, null) > 0;
    }

    @Override
    public void markReportRead(long id) {
        // Stores 0 in the report's unread column.
        ContentValues cv = new ContentValues();
        cv.put(
                "unread",
                0);
        getResolver().update(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, id),
                cv, null, null);
    }

    @Override
    public void updateThumbnail(ValuesReport entity) {
        ContentValues cv = new ContentValues();

        getResolver().update(
                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, entity.getId()),
                cv, null, null);
    }

}
