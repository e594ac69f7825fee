/*
 * Lets the user manage one machine library entry and writes each change straight to the machines
 * or reports content provider, keyed by the machine UUID or report ID. Barcode scans become the
 * machine's tag after a check that no other machine already uses that value. Starting a
 * measurement runs a cursor loader for the machine row. When the row arrives, the activity returns
 * it as a ValuesMachine result and finishes. Several base-class hooks for report and machine lists
 * are answered with null or left empty.
 */
package com.soltador.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.activity.CommonMachineLibraryDetailsActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.fragment.EditTolerancesFragment;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.utilities.Log;
import com.soltador.values.fragment.MachineDetailsFragment;
import com.soltador.values.helper.FirebaseAnalyticsHelper;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.providers.machines.MachinesProvider;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;
import java.util.List;

public class MachineLibraryDetailsActivity extends CommonMachineLibraryDetailsActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = MachineLibraryDetailsActivity.class.getSimpleName();
    /**
     * Loader ID used only by startMeasurementFor and matched in every loader callback below.
     */
    private static final int MACHINE_UUID_LOADER = 30001;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Results with request code 837 stop here and are not passed on to the base class; every other
     * request code goes to the superclass handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 837:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds the machine query by appending the UUID from the "ARG_MACHINE_UUID" argument to the
     * machines URI and selecting all library columns. Any unknown loader ID gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case MACHINE_UUID_LOADER: {
                return new CursorLoader(this,
                        Uri.withAppendedPath(MachinesProvider.MACHINES_URI, args.getString("ARG_MACHINE_UUID")),
                        MachineLibraryContract.ALL_COLUMNS, null, null, null);
            }
        }
        return null;
    }

    /**
     * A non-empty cursor turns its first row into a ValuesMachine, returns it under
     * "EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT" with RESULT_OK, and closes the activity.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
            case MACHINE_UUID_LOADER: {
                // If no row matches the UUID, nothing is returned and the activity stays open.
                if (cursor.moveToFirst()) {
                    ValuesMachine machine = new ValuesMachine(cursor);
                    Intent data = new Intent();
                    data.putExtra("EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT", machine);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * No field keeps the cursor, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case MACHINE_UUID_LOADER:
                break;
        }
    }


    /**
     * Only logs the selection; no navigation or query follows.
     */
    @Override
    public void onSelectedMachine(String machineUuid) {
        Log.d(TAG, "onSelectedMachine(" + machineUuid + ")");
    }

    /**
     * Stores the picture path values on the machine row addressed by its UUID.
     */
    @Override
    protected void selectedPicture(String machineUuid, ContentValues picturePathContentValue) {
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), picturePathContentValue, null, null);
    }

    /**
     * Reads speed, angle error, offset error and coupling from the bundle and writes them onto the
     * machine shown in the details fragment. The speed is stored as an index into ToleranceLevels.
     */
    @Override
    protected void requestEditTolerance(Bundle toleranceBundle) {
        CommonMachineDetailsFragment detailsFragment = (CommonMachineDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(CommonMachineDetailsFragment.TAG);
        String machineUuid = detailsFragment.getMachineUuid();
        int toleranceIndex = -1;
        String rpm = toleranceBundle.getString("speed");
        double angleError = toleranceBundle.getDouble("ang_err");
        double offsetError = toleranceBundle.getDouble("offset_err");
        int couplingID = toleranceBundle.getInt("coupling");
        // Finds the first level whose rpm string equals the speed. If the speed matches the third
        // level, the index is 2. With no match the index stays -1.
        for (int i = 0; i < EditTolerancesFragment.ToleranceLevels.values().length; i++) {
            if (EditTolerancesFragment.ToleranceLevels.values()[i].rpm.equals(rpm)) {
                toleranceIndex = i;
                break;
            }
        }
        ContentValues tolerance = new ContentValues();
        tolerance.put("toleranceIndex", toleranceIndex);
        tolerance.put("toleranceAngle", angleError);
        tolerance.put("toleranceOffset", offsetError);
        tolerance.put("couplingID", couplingID);
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), tolerance, null, null);
    }

    /**
     * Assigns the scanned value as the current machine's tag unless another row already carries
     * it. It also logs how many machines are tagged.
     */
    @Override
    protected void requestAddBarCode(Barcode barCode) {
        // Empty or null raw values are ignored before any query runs.
        if (TextUtils.isEmpty(barCode.rawValue)) return;
        Cursor cr = getContentResolver().query(MachinesProvider.MACHINES_URI, new String[]{"tagUUID"},
                "tagUUID IS NOT NULL", null, null);
        Log.d("QRCODE", "cursor " + cr.getCount());
        // The event's count is the number of tagged rows found before this scan, sent as a string.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalyticsHelper.QR_CODES_COUNT, "" + cr.getCount());
        mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION,params);
        List<String> uuids = new ArrayList<>();
        if (cr.moveToFirst()) {
            do {
                uuids.add(cr.getString(cr.getColumnIndex("tagUUID")));
            }
            while (cr.moveToNext());
        }
        // Example: existing tags A, B, C and a scan of D give a list of four, so D is written to
        // the current machine and 4 is passed to createdQrCode. A scan of B instead shows the
        // alert.
        if (uuids.size() == 0 || !uuids.contains(barCode.rawValue)) {
            uuids.add(barCode.rawValue);
            CommonMachineDetailsFragment detailsFragment = getMachineDetailsFragment(null);
            String machineUuid = detailsFragment.getMachineUuid();
            ContentValues qrCode = new ContentValues();
            qrCode.put("tagUUID", barCode.rawValue);
            getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), qrCode, null, null);
            // Once createdQrCode returns true, the preference flag is saved so later scans skip
            // that call.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MachineLibraryDetailsActivity.this);
            boolean bCreatedElevenQR = mPrefs.getBoolean("ElevenQRCodesInLibraryKey", false);
            if (!bCreatedElevenQR) {
                if (((TksaApplication) getApplication()).getAnalyticsHelper().getMachineApi().createdQrCode(uuids.size())) {
                    mPrefs.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
                }
            }
        }
        else {
            // The value is already someone's tag, so only an alert is shown and no row changes.
            if (uuids.contains(barCode.rawValue)) {
                new SkfAlertDialog.Builder(MachineLibraryDetailsActivity.this,
                        com.soltador.common.R.style.AppCompatAlertDialogStyle)
                        .setTitle(getString(com.soltador.common.R.string.MachineQRCodeAlreadyUsedKey))
                        .setPositiveButton(getString(com.soltador.common.R.string.OkKey), null)
                        .create().show();
            }
        }
        // Closed on both branches, after the tag list has been built.
        cr.close();
    }

    @Override
    protected void requestFindBarCode(Barcode barCode) {
        Log.d(TAG, "requestFindBarCode(" + barCode.rawValue + ")");
    }

    /**
     * Clears the tag by writing null to tagUUID. The row is targeted by both the UUID in the URI
     * and a matching machineUuid selection.
     */
    @Override
    protected void deleteQrCodeFor(String machineUuid) {
        ContentValues qrCode = new ContentValues();
        qrCode.putNull("tagUUID");
        getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), qrCode,
                "machineUuid = ?", new String[]{machineUuid});
    }

    /**
     * Reuses the details fragment already registered under its tag and reloads its arguments. A
     * new instance is created only when none exists.
     */
    @Override
    protected CommonMachineDetailsFragment getMachineDetailsFragment(Bundle extras) {
        MachineDetailsFragment fragment = (MachineDetailsFragment)
                getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG);
        if (fragment == null) {
            fragment = MachineDetailsFragment.newInstance(extras);
        } else {
            fragment.loadArguments(extras);
        }
        return fragment;
    }

    @Override
    public void onFragmentOnCreateOptionsMenu(Fragment fragment) { }

    /**
     * Passes the UUID to the loader as an argument; onLoadFinished then delivers the result.
     */
    @Override
    protected void startMeasurementFor(String machineUuid) {
        Bundle args = new Bundle();
        args.putString("ARG_MACHINE_UUID", machineUuid);
        // initLoader would keep an existing loader and its old arguments. A live loader is
        // therefore restarted so the new UUID is queried.
        if (getLoaderManager().getLoader(MACHINE_UUID_LOADER) == null
                || getLoaderManager().getLoader(MACHINE_UUID_LOADER).isReset()) {
            getLoaderManager().initLoader(MACHINE_UUID_LOADER, args, MachineLibraryDetailsActivity.this);
        } else {
            getLoaderManager().restartLoader(MACHINE_UUID_LOADER, args, MachineLibraryDetailsActivity.this);
        }
    }

    /**
     * This activity supplies no report fragments, report or machine list fragments, or detail
     * intents; each of these getters returns null.
     */
    @Override
    protected CommonReportFragment getReportDetailsFragment(Bundle extras) {
        return null;
    }

    @Override
    protected Intent getReportDetailIntent(Context context) {
        return null;
    }

    @Override
    protected CommonReportListFragment getReportListFragment(Bundle extras) {
        return null;
    }


    @Override
    protected CommonMachineListFragment getMachineListFragment(Bundle extras) {
        return null;
    }

    @Override
    protected Intent getMachineDetailIntent(Context context) {
        return null;
    }

    @Override
    public void onEditTargetValues() {

    }

    /**
     * Only reports opened outside search are marked as read before the base handling runs.
     */
    @Override
    public void onReportSelected(boolean fromSearch, long reportID) {
        if (!fromSearch) {
            markReportAsRead(reportID);
        }
        super.onReportSelected(fromSearch, reportID);
    }

    /**
     * Sets the report's unread column to 0 through the reports provider, addressed by its ID.
     */
    private void markReportAsRead(long reportID) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportID), values,
                null, null);
    }
}
