/*
 * Machine information screen for the values module, built on a common activity that hosts
 * MachineInfoFragment. Scanner results either load the machine whose stored tag matches a scanned
 * QR code or assign a new code to the application's machine after a duplicate check, with
 * analytics logged on assignment. Tolerance edits go straight into default SharedPreferences,
 * where GridActivity later reads them. Removing a QR code clears both the fragment and the library
 * row.
 */
package com.soltador.values;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.activity.CommonMachineInfoActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.common.view.cards.MachineIdCard;
import com.soltador.objects.Machine;
import com.soltador.utilities.Log;
import com.soltador.values.helper.FirebaseAnalyticsHelper;
import com.soltador.values.helper.ValuesActivityHelper;
import com.soltador.values.measurement.fragment.MachineInfoFragment;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.contract.MachineLibraryContract;
import com.soltador.values.persistence.providers.machines.MachinesProvider;

import java.util.ArrayList;
import java.util.List;

public class MachineInfoActivity extends CommonMachineInfoActivity implements MachineInfoFragment.MachineInfoFragmentListener {

    private static final String TAG = "MachineInfoActivity";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Helper to start this Activity.
     *
     * @param activity      Activity
     * @param sharedElement Shared view, not used
     * @param requestCode   Request code for the result
     */
    public static void startActivityForResult(@NonNull final Activity activity, @NonNull final View sharedElement, final int requestCode) {
        final Intent intent = new Intent(activity, MachineInfoActivity.class);
        // The empty Bundle adds no extras, and the result comes back to the caller's
        // onActivityResult with requestCode.
        final Bundle transitionActivityOptions = new Bundle();

        intent.putExtras(transitionActivityOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the QR code requests (find and assign) are handled here. Every other request goes to the
        // superclass.
        if (requestCode == MachineIdCard.REQUEST_FIND_QR_CODE) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, the scanner's data is expected to hold a Barcode under this key.
                final Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // Look up the machine with the scanned QR code
                final Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, "tagUUID = ?",
                                                                 new String[]{barcode.rawValue}, null);
                // Only the first matching row is loaded into the fragment, and no match shows an
                // alert instead. The cursor is closed after either branch.
                if (cursor.moveToFirst()) {
                    final ValuesMachine machine = new ValuesMachine(cursor);
                    Bundle args = new Bundle();
                    args.putString("ARG_MACHINE_UUID", machine.getMachineUuid());
                    mMachineInfoFragment.loadArguments(args);
                } else {
                    new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(com.soltador.common.R.string.MachineLibraryNoMachineFoundKey))
                            .setPositiveButton(getString(com.soltador.common.R.string.OkKey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                cursor.close();
            }
        } else if (requestCode == MachineIdCard.REQUEST_ASSIGN_QR_CODE) {
            if (resultCode == RESULT_OK) {

                final Barcode barcode = data.getParcelableExtra("EXTRA_BARCODE_KEY");
                // An empty scan is dropped with no dialog, and no query runs.
                if (TextUtils.isEmpty(barcode.rawValue)) {
                    return;
                }
                // Verify if the QR Code already exists
                final Cursor cursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, "tagUUID = ?",
                                                                 new String[]{barcode.rawValue}, null);

                // The query returns only rows whose tag equals the scan, so contains below is true
                // exactly when another machine already uses this code.
                final List<String> qrCodes = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        qrCodes.add(cursor.getString(cursor.getColumnIndex("tagUUID")));
                    } while (cursor.moveToNext());
                }
                if (qrCodes.contains(barcode.rawValue)) {
                    new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                            .setTitle(getString(com.soltador.common.R.string.MachineQRCodeAlreadyUsedKey)).setPositiveButton(getString(com.soltador.common.R.string.OkKey), null).create()
                            .show();
                } else {
                    qrCodes.add(barcode.rawValue);
                    ((TksaApplication) getApplication()).getMachine().setRawTag(barcode.rawValue);
                    mMachineInfoFragment.setQrCode(barcode.rawValue);

                    // Counts library rows with any tag and logs the count as a string under
                    // QR_CODES_COUNT.
                    final Cursor qrCursor = getContentResolver().query(MachinesProvider.MACHINES_URI, MachineLibraryContract.ALL_COLUMNS, "tagUUID NOTNULL ",
                                                                       null, null);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalyticsHelper.QR_CODES_COUNT, "" + qrCursor.getCount());
                    qrCursor.close();
                    mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.MACHINE_INFORMATION, bundle);

                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // Once createdQrCode returns true, the flag is saved and createdQrCode is
                    // never called again.
                    if (!preferences.getBoolean("ElevenQRCodesInLibraryKey", false)) {
                        if (((TksaApplication) getApplication()).getAnalyticsHelper().getMachineApi().createdQrCode(qrCodes.size())) {
                            preferences.edit().putBoolean("ElevenQRCodesInLibraryKey", true).apply();
                        }
                    }
                }
                cursor.close();
            }
        } else {
            // Every other request code, including those for other cards, goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This activity takes no action for target values, tolerance points or thermal growth.
     */
    @Override
    public void onEditTargetValues() {

    }

    @Override
    public void onEditTolerances(int measurementPointIndex) {

    }

    @Override
    public void onEditThermalGrowthCompensation() {

    }

    @Override
    public void onUseTolerances(final boolean useTolerances) {
        Log.d(TAG, "onUseTolerances(" + useTolerances + ")");
        // commit writes synchronously, so the value is stored before this returns and
        // GridActivity.onResetCachedMachine reads it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("use_tolerance", useTolerances).commit();
    }

    @Override
    public void onToleranceChanged(final float tolerance) {
        Log.d(TAG, "onToleranceChanged(" + tolerance + ")");
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("tolerance_value", tolerance).commit();
    }

    @Override
    public void onMachineInformation(final Machine machine) {
        // A machine picked or found by its QR code replaced the application's machine: its
        // tolerance goes where the measure screen reads it, as for a machine typed in, and the
        // ongoing report takes the machine.
        onUseTolerances(((ValuesMachine) machine).usesToleranceCheck());
        onToleranceChanged((float) ((ValuesMachine) machine).getToleranceCheck());
        new ValuesActivityHelper(this).updateReportInfo((ValuesReport) ((TksaApplication) getApplication()).getOngoingMeasurement());
        super.onMachineInformation(machine);
    }

    @Override
    protected void deleteQrCodeFor(final String machineUuid) {
        // The fragment's code is cleared even when machineUuid is empty. Only a non-empty UUID
        // sets tagUUID to null in its row at MACHINES_URI/<uuid>.
        mMachineInfoFragment.setQrCode(null);

        if (!TextUtils.isEmpty(machineUuid)) {
            final ContentValues updateValues = new ContentValues();
            updateValues.putNull("tagUUID");

            getContentResolver().update(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), updateValues, null, null);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // save reference to the machine info fragment
        if (mMachineInfoFragment == null) {
            // Added to com.soltador.common.R.id.container under the tag "MachineInfoFragment".
            mMachineInfoFragment = MachineInfoFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(com.soltador.common.R.id.container, mMachineInfoFragment,
                                                               "MachineInfoFragment")
                                       .commit();
        }
        // The instance is used only when a QR code is assigned.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onFragmentOnCreateOptionsMenu(final Fragment fragment) {

    }
}
