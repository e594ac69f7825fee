/*
 * Shows a single report and handles deleting it, clearing its signature and opening it for
 * editing. The report ID comes from the launching intent, and each change is written through the
 * reports provider. The page list used elsewhere by the base class is built from the report view's
 * children, with separators left out.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.common.activity.CommonReportActivity;
import com.soltador.common.fragment.CommonEditReportFragment;
import com.soltador.common.fragment.IReportFragmentListener;
import com.soltador.values.fragment.ReportFragment;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;
import com.soltador.values.persistence.providers.reports.ReportsProvider;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends CommonReportActivity implements IReportFragmentListener, CommonEditReportFragment.IFragmentListener {

    /**
     * Puts the report ID under "EXTRA_REPORT_ID" and launches this activity.
     */
    public static void startActivity(Activity activity, long reportID) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("EXTRA_REPORT_ID", reportID);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The report DB helper is set before super.onCreate runs.
        setReportDBHelper(new ReportDBHelper(new ValuesDetailsDAO(this)));
        super.onCreate(savedInstanceState);
        ReportFragment fragment = (ReportFragment) getSupportFragmentManager()
                .findFragmentByTag(ReportFragment.TAG);
        // After a recreation the fragment manager restores the fragment under its tag, so it is
        // added only when absent. Adding it again would stack a second copy.
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.soltador.common.R.id.container, ReportFragment.newInstance(mReportId), ReportFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void deleteReport(long reportId) {
        getContentResolver().delete(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                null, null);
    }

    /**
     * Nulls both signature columns so the report no longer holds a signature or its date.
     */
    @Override
    protected void removeSignature(long reportId) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("signaturedate");
        contentValues.putNull("signaturedata");
        getContentResolver().update(ContentUris.withAppendedId(ReportsProvider.REPORTS_URI, reportId),
                contentValues, null, null);
    }



    @Override
    public void onEditReport(boolean showSignatureWarning) {
        // When a warning is requested, only the warning is shown; otherwise editing opens with
        // request code 12234.
        if (showSignatureWarning) {
            showSignatureWarning(mReportId);
        }
        else {
            EditReportActivity.startActivityForResult(this, 12234, mReportId);
        }
    }

    /**
     * Collects the report view's children in order, skipping separators. For example, children
     * page, separator, page give two pages.
     */
    @Override
    protected View[] getPages() {
        List<View> pages = new ArrayList<>();
        ViewGroup mainView = findViewById(com.soltador.common.R.id.report_view);
        for (int i = 0; i < mainView.getChildCount(); i++) {
            View childView = mainView.getChildAt(i);
            if (childView.getId() != com.soltador.values.R.id.inc_separator) {
                pages.add(mainView.getChildAt(i));
            }
        }
        View[] result = new View[pages.size()];
        int i = 0;
        for (View v : pages) {
            result[i] = v;
            i++;
        }
        return result;
    }
}
