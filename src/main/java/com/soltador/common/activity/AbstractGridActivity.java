package com.soltador.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.soltador.common.R;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.CommonReportGridFragment;
import com.soltador.common.helper.CommonReportFragmentHelper;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;

/**
 * Main menu: hosts the report grid in R.id.content and starts the screens its action cells
 * stand for. A measurement is started for request code 1, the machine library for 2.
 */
public abstract class AbstractGridActivity extends ToolbarActivity {

	private static final String MEASURE_ACTIVITY = "com.soltador.activity.MeasureActivity";
	private static final String SETTINGS_ACTIVITY = "com.soltador.activity.SettingsActivity";

	private ReportDBHelperInterface mReportDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
	}

	protected void setReportDBHelper(ReportDBHelperInterface reportDBHelper) {
		mReportDBHelper = reportDBHelper;
	}

	protected ReportDBHelperInterface getReportDBHelper() {
		return mReportDBHelper;
	}

	protected void resolveShortcutAction(String action) {
		if ("resume_alignment".equals(action)) {
			startMeasurement();
		}
	}

	public abstract void onLibrarySelected();

	public abstract void onReportSelected(boolean isRead, long reportId);

	public abstract void onDeleteReport(long reportId);

	/**
	 * Called by the grid for the running measurement and the action cells.
	 */
	public void onActionSelected(long id) {
		if (id == CommonReportGridFragment.RUNNING_MEASUREMENT) {
			startMeasurement();
		} else if (id == CommonReportGridFragment.ACTION_NEW_MEASUREMENT) {
			((TksaApplication) getApplication()).setMeasurement(null);
			onResetCachedMachine();
			startMeasurement();
		} else if (id == CommonReportGridFragment.ACTION_LIBRARY) {
			onLibrarySelected();
		} else if (id == CommonReportGridFragment.ACTION_SETTINGS) {
			startActivity(new Intent().setClassName(this, SETTINGS_ACTIVITY));
		}
	}

	/**
	 * A machine chosen in the library (request code 2) starts a new measurement for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.hasExtra("EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT")) {
			((TksaApplication) getApplication()).setMeasurement(null);
			((TksaApplication) getApplication()).setMachine((Machine) data.getParcelableExtra("EXTRA_SELECTED_MACHINE_FOR_MEASUREMENT"));
			startMeasurement();
		}
	}

	/**
	 * Stores the report's thumbnail after a measurement.
	 */
	protected void updateReport(CommonReport report, Intent data, CommonReportFragmentHelper helper) {
		mReportDBHelper.updateThumbnail(report);
	}

	protected void onResetCachedMachine() {
		((TksaApplication) getApplication()).setMachine(null);
	}

	/**
	 * A resumed measurement gets the state its screen saved when it was left as extras.
	 */
	private void startMeasurement() {
		Intent intent = new Intent().setClassName(this, MEASURE_ACTIVITY);
		Bundle state = ((TksaApplication) getApplication()).getMeasurementState();
		if (state != null) {
			intent.putExtras(state);
		}
		startActivityForResult(intent, 1);
	}
}
