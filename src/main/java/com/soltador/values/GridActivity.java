/*
 * Report grid screen for the values module. onCreate installs a ReportDBHelper before the
 * superclass runs, pads the content for the system bars, adds the grid fragment once and handles a
 * launcher-shortcut extra. The grid's callbacks open the machine library or a report, confirm
 * report deletion and refresh the ongoing report from results. Tolerance preferences written
 * elsewhere are copied onto the cached machine when it is reset.
 */
package com.soltador.values;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import com.soltador.activity.MachineLibraryActivity;
import com.soltador.activity.ReportActivity;
import com.soltador.common.activity.AbstractGridActivity;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.view.SkfAlertDialog;
import com.soltador.utilities.DialogUtil;
import com.soltador.utilities.Log;
import com.soltador.values.fragment.ReportGridFragment;
import com.soltador.values.helper.ReportFragmentHelper;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

/**
 * Values specific GridActivity
 */

public class GridActivity extends AbstractGridActivity {

    private static final String TAG = "GridActivity";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The helper is in place before super.onCreate, so it is available to work done during the
        // superclass's onCreate.
        setReportDBHelper(new ReportDBHelper(new ValuesDetailsDAO(this)));
        super.onCreate(savedInstanceState);

        // Each edge is padded by the system bar size, for example a 24 px status bar gives 24 px
        // of top padding. The insets are returned unconsumed, so the children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // After recreation the fragment manager restores the fragment under its tag, so this check
        // stops a second copy being added.
        if (getSupportFragmentManager().findFragmentByTag(ReportGridFragment.TAG) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(com.soltador.common.R.id.content, ReportGridFragment.newInstance(), ReportGridFragment.TAG);
            fragmentTransaction.commit();
        }

        final Bundle extras = getIntent().getExtras();
        // A launcher shortcut passes its action under "shortcut", and resolveShortcutAction
        // handles it.
        if (extras != null && extras.containsKey("shortcut")) {
            final String shortcutAction = extras.getString("shortcut");
            extras.remove("shortcut");
            resolveShortcutAction(shortcutAction);
        }
    }

    @Override
    public void onLibrarySelected() {
        // Request code 2 does not match the branch below, so its result is handled only by the
        // superclass.
        startActivityForResult(new Intent(this, MachineLibraryActivity.class), 2);

    }

    @Override
    public void onReportSelected(final boolean isRead, final long reportId) {
        // An unread report is marked read before the report screen opens, and a report already
        // read causes no provider update.
        if (!isRead) {
            markReportAsRead(reportId);
        }
        ReportActivity.startActivity(this, reportId);
    }

    @Override
    public void onDeleteReport(final long reportId) {
        // Cancel has no listener and only dismisses the dialog. Delete removes the report and, if
        // it was the ongoing measurement, clears the application's measurement.
        final AlertDialog dialog = new SkfAlertDialog.Builder(this, com.soltador.common.R.style.AppCompatAlertDialogStyle)
                .setTitle(getResources().getString(com.soltador.common.R.string.DeleteReportKey))
                .setNeutralButton(getResources().getString(com.soltador.common.R.string.CancelKey), null)
                .setPositiveButton(getResources().getString(com.soltador.common.R.string.DeleteReportKey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getReportDBHelper().delete(reportId);
                        if (((TksaApplication) getApplication()).getOngoingMeasurement() != null && reportId == ((TksaApplication) getApplication()).getOngoingMeasurement().getId()) {
                            ((TksaApplication) getApplication()).setMeasurement(null);
                        }
                    }
                })
                .create();
        dialog.show();
        // The width is adjusted after show, once the dialog's window exists.
        DialogUtil.fixDialogWidth(this, dialog);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with RESULT_OK updates the ongoing report from the returned data, and
        // other results are left to the superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                updateReport((ValuesReport) ((TksaApplication) getApplication()).getOngoingMeasurement(), data, new ReportFragmentHelper(this));
            }
        }
    }

    @Override
    protected void onResetCachedMachine() {
        super.onResetCachedMachine();
        Log.d(TAG, "onResetCachedMachine()");
        // These values are written by MachineInfoActivity, with defaults of false and 0f when
        // unset. They are copied onto the cached machine only if one exists.
        final boolean useTolerance = PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("use_tolerance", false);
        final float toleranceValue = PreferenceManager.getDefaultSharedPreferences(this).
                getFloat("tolerance_value", 0f);
        if (((TksaApplication) getApplication()).getMachine() != null) {
            ((ValuesMachine) ((TksaApplication) getApplication()).getMachine()).usesToleranceCheck(useTolerance);
            ((ValuesMachine) ((TksaApplication) getApplication()).getMachine()).setToleranceCheck(toleranceValue);
        }
    }

    private void markReportAsRead(final long reportId) {
        Log.d(TAG, "markReportAsRead(" + reportId + ")");
        final ContentValues values = new ContentValues();
        // Setting unread to 0 on a single row, for example REPORTS_URI/42 for report 42.
        values.put("unread", 0);
        getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId), values, null, null);
    }
}
