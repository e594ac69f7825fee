/*
 * Loads one report and its machine row through two cursor loaders, and writes edits back as one
 * provider batch. runQueryLoader stores the report id in mReportID and starts both loaders. The
 * report loader builds mReport from the first row, then fills the measurement results and extra
 * photos from the rows after it. The machine loader records the machine id and uuid held in the
 * machines table. Each finish callback can call updateMachineIdCheckBox, which compares the
 * report's stored machine id and uuid with those values to show or hide the checkbox on the report
 * data card; updateReport reads mReport, so it needs the report loader to have delivered a row.
 */
package com.soltador.values.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.view.cards.ReportDataCard;
import com.soltador.objects.ReportPicture;
import com.soltador.persistence.contract.CommonMeasurementDetailsContract;
import com.soltador.utilities.ImageHelper;
import com.soltador.values.helper.FirebaseAnalyticsHelper;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;
import java.util.List;

public class EditReportFragment extends CommonEditReportFragment<ValuesReport>
        implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids for the report query and the machine query; being distinct, they let
     * onCreateLoader and onLoadFinished tell the two apart.
     */
    private static final int REPORT_ID_LOADER = 3423;
    private static final int MACHINE_ID_LOADER = 3422;
    /**
     * Report id taken from the arguments in runQueryLoader; the machine loader and
     * updateMachineIdCheckBox query the reports table with it.
     */
    private long mReportID;
    /**
     * Report built by the report loader; it stays null until that loader delivers a row, and
     * updateReport reads its id, machine and signature file.
     */
    private ValuesReport mReport;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Machine id and uuid read from the machines table by the machine loader; both stay null until
     * it delivers a row, and updateMachineIdCheckBox compares the report's own values against
     * them.
     */
    private String machineIDFromMachines = null;
    private String mMachineUUIDFromMachines = null;

    public EditReportFragment() {

    }

    /**
     * Stores the report id under ARG_REPORT_ID, the key that runQueryLoader and onCreateLoader
     * read back.
     */
    public static EditReportFragment newInstance(long id) {
        final EditReportFragment fragment = new EditReportFragment();
        final Bundle args = new Bundle();
        args.putLong("ARG_REPORT_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each loader is destroyed only if the manager still holds it, since the finish callbacks
        // may already have destroyed it.
        if(getLoaderManager().getLoader(REPORT_ID_LOADER) != null)
            getLoaderManager().destroyLoader(REPORT_ID_LOADER);
        if(getLoaderManager().getLoader(MACHINE_ID_LOADER) != null)
            getLoaderManager().destroyLoader(MACHINE_ID_LOADER);
    }

    @Override
    protected void runQueryLoader(int loaderId, Bundle args) {

        // Stored before the loaders start, because the machine loader's onCreateLoader reads
        // mReportID rather than its arguments to find the machine uuid.
        mReportID = args.getLong("ARG_REPORT_ID");
        final Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
        // Whether the loader under loaderId exists decides for both: when it is absent, both
        // loaders are initialised; otherwise both are restarted with the same arguments.
        if (loader == null) {
            getLoaderManager().initLoader(REPORT_ID_LOADER, args, this);
            getLoaderManager().initLoader(MACHINE_ID_LOADER, args, this);
        } else {
            getLoaderManager().restartLoader(REPORT_ID_LOADER, args, this);
            getLoaderManager().restartLoader(MACHINE_ID_LOADER, args, this);
        }
    }

    /**
     * The order matters. Old photo and signature paths are read before the new values are written,
     * so that files no longer referenced can be deleted. The report update and the picture deletes
     * and inserts then run as one batch; only once it is applied are the machine row updated and
     * the files deleted.
     *
     * @return false when the batch failed
     */
    @Override
    protected boolean updateReport(long reportId, ContentValues reportValues,
                                final List<ReportPicture> newPictures, final List<ReportPicture> deletedPictures) {

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Fetched here so that the count of signed reports can be logged after the batch succeeds.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Reads the photo and signature paths still stored for the report before the batch
        // overwrites them; the row is looked up through mReport's id.
        Cursor photoSignatureCursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, mReport.getId()),
                new String[]{"photodata", "signaturedata"},
                null,
                null,
                null,
                null);

        photoSignatureCursor.moveToFirst();
        String oldPhotoData = photoSignatureCursor.getString(photoSignatureCursor.getColumnIndexOrThrow("photodata"));
        String oldSignatureData = photoSignatureCursor.getString(photoSignatureCursor.getColumnIndexOrThrow("signaturedata"));

        photoSignatureCursor.close();

        // First operation of the batch: the report row receives all the edited values at once.
        operations.add(ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId))
                .withValues(reportValues)

                .build());
        // The new photo path and thumbnail are copied into cValues for the machine row; the
        // thumbnail bytes are decoded to a Bitmap and turned back into bytes.
        String photodata = reportValues.getAsString("photodata");
        Bitmap bitmap =  ImageHelper.getImage(reportValues.getAsByteArray("thumbnail"));

        Log.d("photo_data_update", photodata + " ," + reportId + " : " + reportValues.get("machineUuid"));
        ContentValues cValues = new ContentValues();
        cValues.put("photodata", photodata);
        cValues.put("thumbnail", ImageHelper.getBytes(bitmap));

        // Reads the report's machine uuid back from the reports table; with several matching rows
        // the last one wins, and with none it stays null.
        Cursor  cursor  = getActivity().getContentResolver().query(ReportsProvider.REPORTS_URI,
                CommonMeasurementDetailsContract.ALL_COLUMNS,
                "_id = ?",
                new String[] {String.valueOf(reportId)},
                null);

        String machineUuid = null;
        if (cursor.moveToFirst()) {

            do {

                machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));

            } while(cursor.moveToNext());
        }

        cursor.close();

        // Machine row addressed by appending the uuid to the machines URI; it is updated only
        // after the batch.
        Uri uri = Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid);

        // Deletes for removed pictures follow the report update, each one addressed by its row id
        // under the photos URI.
        for(int i = 0; i < deletedPictures.size(); i++){
            operations.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(ReportsProvider.PHOTOS_URI, deletedPictures.get(i).getId())).build());
        }

        // Inserts for new pictures carry the report id, which ties each row to this report; for
        // example, one deleted and two new pictures give a batch of four operations: update,
        // delete, insert, insert.
        for(int i = 0; i < newPictures.size(); i++){
            operations.add(ContentProviderOperation
                    .newInsert(ReportsProvider.PHOTOS_URI)
                    .withValues(newPictures.get(i).getValues())
                    .withValue("reportId", reportId)
                    .build());
        }

        try {
            // The reports provider authority receives every operation in one call; a
            // RemoteException or OperationApplicationException skips everything below.
            getActivity().getContentResolver().applyBatch("com.soltador.values.persistence.providers.reports", operations);

            // The machine row and the files change only once the batch is applied. A report
            // without a machine uuid has no machine row to update.
            if (machineUuid != null) {
                getActivity().getContentResolver().update(uri, cValues, null, null);
            }
            // The old photo file is deleted only when the machine's current photo path differs
            // from it, because an unchanged path means the file is still in use.
            if(oldPhotoData != null && !oldPhotoData.equals(mReport.getMachine().getPhotoData())) {
                deleteFile(oldPhotoData);
            }
            // In the same way, the old signature file is kept while the report still points at the
            // same signature file.
            if(oldSignatureData != null && !oldSignatureData.equals(mReport.getSignatureFile())) {
                deleteFile(oldSignatureData);
            }
            // Files of removed pictures are deleted by the full path built from each one's stored
            // photo data.
            for(int i = 0; i < deletedPictures.size(); i++){
                deleteFile(ImageHelper.generateFullPath(getActivity(), deletedPictures.get(i).getPhotoData()));
            }

            // Counts the reports with a stored signature across the whole table, not just this
            // report, and logs that count as a string parameter of the analytics event.
            Cursor signedReports = getActivity().getContentResolver().query(ReportsProvider.REPORTS_URI, CommonMeasurementDetailsContract.ALL_COLUMNS, "signaturedata NOTNULL", null, null);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalyticsHelper.SIGNED_REPORT_COUNT, ""+signedReports.getCount());
            signedReports.close();

            mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, params);
            return true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // The batch failed: nothing was changed, and the caller is told so.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a loader for the report row or for the machine row; any other id gets null.
        switch (id) {

            case REPORT_ID_LOADER:

                if (args.containsKey("ARG_REPORT_ID")) {
                    final long reportId = args.getLong("ARG_REPORT_ID");

                        // The report URI with its id appended, with a null projection for all
                        // columns; onLoadFinished reads the first row as the report and any
                        // further rows as measurements or photos.
                        return new CursorLoader(
                                getActivity(),
                                ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                                null,
                                null,
                                null,
                                null);
                    }
                // Without a report id, fall through to the machine query

            case MACHINE_ID_LOADER:

                // The machine uuid is looked up synchronously from mReportID before the loader is
                // built. A report with no match leaves machineUuid null.
                String machineUuid = null;

                // A restart builds a fresh loader through this branch, so the uuid is looked up
                // again each time.
                Cursor cursor = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                        CommonMeasurementDetailsContract.ALL_COLUMNS,
                        "_id = ?", new String[]{String.valueOf(mReportID)}, null);

                // Logs the id and the whole content of the cursor through the app's own log
                // helper.
                com.soltador.utilities.Log.d(TAG, "mReportId " + mReportID);
                com.soltador.utilities.Log.d(TAG, "Cursor " + DatabaseUtils.dumpCursorToString(cursor));
                // If several rows match the id, the uuid from the last row is kept.
                if (cursor.moveToFirst()) {

                    do {

                        machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));
                        com.soltador.utilities.Log.d(TAG, "mUUID " + machineUuid);

                    } while (cursor.moveToNext());

                }
                cursor.close();

                // Machine row addressed by appending the found uuid to the machines URI, with the
                // machine library columns.
                return new CursorLoader(getActivity(),
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid),
                        MachineLibraryContract.ALL_COLUMNS,
                        null,
                        null,
                        null);

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        // Both loaders deliver here; each branch reads its cursor, destroys its own loader once it
        // has data, and refreshes the checkbox.
        switch (id) {
            case REPORT_ID_LOADER:
                // An empty report cursor leaves mReport and the cards unchanged.
                if (cursor.moveToFirst()) {

                    // The first row describes the report itself.
                    mReport = new ValuesReport(cursor);

                    // Pads the extra photo list with nulls up to the configured maximum so that
                    // each slot can be set directly by index; for example, a maximum of 4 and a
                    // list of one gets three nulls added.
                    while (mReport.getExtraPhotos().size() <
                            getResources().getInteger(R.integer.max_extra_report_photos)) {
                        mReport.getExtraPhotos().add(null);
                    }

                    if (cursor.moveToNext()) {
                        do {

                            // When the cursor has a roll_s column, each row's id is compared with
                            // the report's as-found and as-corrected ids, and a matching row is
                            // stored as that result.
                            if (cursor.getColumnIndex("roll_s") > -1) {
                                final long measurementId =
                                        cursor.getLong(cursor.getColumnIndex("_id"));

                                // A row equal to both ids is stored only as the as-found result,
                                // because the else branch is then skipped.
                                if (measurementId == mReport.getAsFoundId()) {
                                    mReport.setResultAsFound(new ValuesMeasurementResult(cursor));
                                    mReport.setAsFoundId(measurementId);
                                }

                                else if (measurementId == mReport.getAsCorrectedId()){
                                    mReport.setResultAsCorrected(new ValuesMeasurementResult(cursor));
                                    mReport.setAsCorrectedId(measurementId);
                                }

                            }
                            // When the cursor has a photoIndex column, each row becomes a picture
                            // placed at its own slot; the index must lie below the padded size.
                            if (cursor.getColumnIndex("photoIndex") > -1) {
                                ReportPicture photo = new ReportPicture(cursor);
                                mReport.getExtraPhotos().set(photo.getPhotoIndex(), photo);
                            }

                        } while (cursor.moveToNext());
                    }

                    // Snapshot of the loaded pictures, copied into new objects with the same id,
                    // data and index so that later edits to the list leave it unchanged; null
                    // slots are not copied.
                    originalListOfPhotos = new ArrayList<>(mReport.getExtraPhotos().size());

                    for(int i = 0; i < mReport.getExtraPhotos().size(); i++){
                        if(mReport.getExtraPhotos().get(i) != null){
                            originalListOfPhotos.add(new ReportPicture(mReport.getExtraPhotos().get(i).getId(), mReport.getExtraPhotos().get(i).getPhotoData(), mReport.getExtraPhotos().get(i).getPhotoIndex()));
                        }
                    }
                    // Destroying the report loader once it has been read stops later content
                    // changes from delivering it again.
                    LoaderManager.getInstance(this).destroyLoader(id);
                    setmReport(mReport);
                    // updateMachineIdCheckBox runs after each loader finishes. Only the call made after
                    // both have finished sees the report and the machine fields together.
                    updateMachineIdCheckBox(mReport);
                    // Pushes the loaded report into the form cards.
                    updateCards(mReport);

                }
                break;

                case MACHINE_ID_LOADER:
                    com.soltador.utilities.Log.d(TAG,"MACHINE_ID_LOADER");
                    // An empty machine cursor keeps the loader alive and leaves the machine fields
                    // as they were, but the checkbox is still refreshed.
                    if (cursor.moveToFirst()) {
                        com.soltador.utilities.Log.d(TAG,"MACHINE_ID_LOADER inside if ");
                        com.soltador.utilities.Log.d(TAG, "Data from Machines Table " +  DatabaseUtils.dumpCursorToString(cursor));

                        // These two values are what updateMachineIdCheckBox compares the report's
                        // stored machine id and uuid against.
                        machineIDFromMachines = cursor.getString(cursor.getColumnIndex("machineid"));
                        mMachineUUIDFromMachines = cursor.getString(cursor.getColumnIndex("machineUuid"));

                        com.soltador.utilities.Log.d(TAG, "mID from Machines " + machineIDFromMachines);
                        com.soltador.utilities.Log.d(TAG, "mUUID from Machines " + mMachineUUIDFromMachines);
                        LoaderManager.getInstance(this).destroyLoader(id);
                    }

                    // mReport is still null here if the report loader has not delivered a row, and
                    // updateMachineIdCheckBox then only logs an error.
                    updateMachineIdCheckBox(getmReport());
                    break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loader.getId();
    }

    private void setmReport(ValuesReport mReport) {
        this.mReport = mReport;
    }

    private ValuesReport getmReport() {
        return mReport;
    }

    /**
     * Shows the checkbox when the report's stored uuid matches the machines-table uuid but the
     * stored machine id differs, and hides it when both match. The checkbox is left as it is when
     * the uuids differ or either uuid is null.
     */
    private void updateMachineIdCheckBox(ValuesReport mReport) {
        if (mReport != null) {
            mReport.getMachine().getMachineId();

            Cursor  cursor  = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS,
                    "_id = ?",
                    new String[] {String.valueOf(mReportID)},
                    null);

            com.soltador.utilities.Log.d(TAG, "mReportId " + mReportID);
            com.soltador.utilities.Log.d(TAG, "Cursor " + DatabaseUtils.dumpCursorToString(cursor));
            String machineUuid = null;
            if (cursor.moveToFirst()) {

                do {

                    machineUuid = cursor.getString(cursor.getColumnIndex("machineUuid"));
                    com.soltador.utilities.Log.d(TAG, "mUUID " + machineUuid);

                } while(cursor.moveToNext());

            }
            cursor.close();

            // This query finds the report row by the id held in mReport and reads the stored
            // machine id, uuid and row id that the comparison uses.
            Cursor cursor1 = getContext().getContentResolver().query(ReportsProvider.REPORTS_URI,
                    CommonMeasurementDetailsContract.ALL_COLUMNS,
                    "_id = ?",
                    new String[] {String.valueOf(mReport.getId())},
                    null);
            if (cursor1.moveToFirst()) {
                String idMachine = null;
                String uuidMachine = null;
                String reportId = null;
                com.soltador.utilities.Log.d(TAG, "Cursor data "+ DatabaseUtils.dumpCursorToString(cursor1));
                do {

                    idMachine = cursor1.getString(cursor1.getColumnIndex("machineid"));
                    uuidMachine = cursor1.getString(cursor1.getColumnIndex("machineUuid"));
                    reportId = cursor1.getString(cursor1.getColumnIndex("_id"));

                    com.soltador.utilities.Log.d(TAG, "MID FROM DB " + idMachine);
                    com.soltador.utilities.Log.d(TAG, "ReportID from DB " + reportId);
                    com.soltador.utilities.Log.d(TAG, "mUUID " + uuidMachine);

                    ReportDataCard reportDataCard = getCard(ReportDataCard.class);

                    // Case is ignored for both the uuid and the id; for example, a stored id ab-1
                    // and a machine id AB-1 count as equal, so the checkbox is hidden.
                    if (uuidMachine != null && uuidMachine.equalsIgnoreCase(mMachineUUIDFromMachines)) {

                        // A report without a stored machine id differs from a machine that has one.
                        if (idMachine == null ? machineIDFromMachines != null : !idMachine.equalsIgnoreCase(machineIDFromMachines)) {
                            com.soltador.utilities.Log.d(TAG, "Show checkbox");
                            // The checkbox is offered with the machine id currently held in the
                            // machines table.
                            reportDataCard.showCheckBox(machineIDFromMachines);

                        } else {

                            com.soltador.utilities.Log.d(TAG, "Show NO checkbox");
                            reportDataCard.hideCheckBox();

                        }
                    }



                } while (cursor1.moveToNext());

            }
            cursor1.close();

        } else {
            com.soltador.utilities.Log.e(TAG,"report null ");
        }

    }
}
