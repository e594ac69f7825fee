package com.soltador.common.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.soltador.common.R;
import com.soltador.common.fragment.CommonMachineDetailsFragment;
import com.soltador.common.fragment.CommonMachineListFragment;
import com.soltador.common.fragment.CommonReportFragment;
import com.soltador.common.fragment.CommonReportListFragment;
import com.soltador.common.fragment.EditTolerancesFragment;
import com.soltador.common.view.cards.MachineIdCard;

/**
 * The machine library: the machine list (when the subclass gives one), and for the machine shown
 * its details and reports. Factories returning null leave that part out.
 */
public abstract class CommonMachineLibraryDetailsActivity extends AppCompatActivity implements
		MachineIdCard.OnQrCodeDeleteListener, EditTolerancesFragment.OnToleranceSelectedListener {

	private static final String TAG_MACHINE_LIST = "CommonMachineListFragment";
	private static final String TAG_REPORT_LIST = "CommonReportListFragment";
	private static final String TAG_REPORT_DETAILS = "CommonReportFragment";

	protected abstract void selectedPicture(String machineUuid, ContentValues picturePathContentValue);

	protected abstract void requestEditTolerance(Bundle toleranceBundle);

	protected abstract void requestAddBarCode(Barcode barCode);

	protected abstract void requestFindBarCode(Barcode barCode);

	protected abstract void deleteQrCodeFor(String machineUuid);

	protected abstract CommonMachineDetailsFragment getMachineDetailsFragment(Bundle extras);

	protected abstract void startMeasurementFor(String machineUuid);

	protected abstract CommonReportFragment getReportDetailsFragment(Bundle extras);

	protected abstract Intent getReportDetailIntent(Context context);

	protected abstract CommonReportListFragment getReportListFragment(Bundle extras);

	protected abstract CommonMachineListFragment getMachineListFragment(Bundle extras);

	protected abstract Intent getMachineDetailIntent(Context context);

	public abstract void onEditTargetValues();

	public abstract void onFragmentOnCreateOptionsMenu(android.app.Fragment fragment);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_library);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.MachineLibraryKey);
		findViewById(R.id.start_measurement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMeasurementFor(getMachineDetailsFragment(null).getMachineUuid());
			}
		});
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			CommonMachineListFragment list = getMachineListFragment(extras);
			if (list != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.list_pane, list, TAG_MACHINE_LIST).commitNow();
			}
			if (extras != null && extras.containsKey("ARG_MACHINE_UUID")) {
				showMachine(extras.getString("ARG_MACHINE_UUID"));
			}
		}
		showDetailPane(getSupportFragmentManager().findFragmentByTag(CommonMachineDetailsFragment.TAG) != null);
	}

	private void showDetailPane(boolean show) {
		boolean hasList = getSupportFragmentManager().findFragmentByTag(TAG_MACHINE_LIST) != null;
		findViewById(R.id.list_pane).setVisibility(hasList && !show ? View.VISIBLE : View.GONE);
		findViewById(R.id.detail_pane).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the details and the reports of the machine, on this screen or, when the subclass gives
	 * a details Intent, on that one.
	 */
	public void showMachine(String machineUuid) {
		Bundle extras = new Bundle();
		extras.putString("ARG_MACHINE_UUID", machineUuid);
		Intent intent = getMachineDetailIntent(this);
		if (intent != null) {
			startActivity(intent.putExtras(extras));
		} else {
			showFragment(getMachineDetailsFragment(extras), R.id.detail_container, CommonMachineDetailsFragment.TAG, extras);
			Fragment reports = getSupportFragmentManager().findFragmentByTag(TAG_REPORT_LIST);
			if (reports != null) {
				((CommonReportListFragment) reports).loadArguments(extras);
			} else {
				reports = getReportListFragment(extras);
			}
			showFragment(reports, R.id.report_container, TAG_REPORT_LIST, extras);
			showDetailPane(true);
		}
		onSelectedMachine(machineUuid);
	}

	/**
	 * Adds the fragment if it is new; an attached one keeps the new arguments for its next start.
	 */
	private void showFragment(Fragment fragment, int containerId, String tag, Bundle extras) {
		if (fragment == null) {
			return;
		}
		if (fragment.isAdded()) {
			fragment.getArguments().putAll(extras);
		} else {
			getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitNow();
		}
	}

	/**
	 * Called after a machine has been chosen.
	 */
	public void onSelectedMachine(String machineUuid) {
	}

	public void onReportSelected(boolean fromSearch, long reportID) {
		Bundle extras = new Bundle();
		extras.putLong("EXTRA_REPORT_ID", reportID);
		extras.putLong("ARG_REPORT_ID", reportID);
		Intent intent = getReportDetailIntent(this);
		if (intent != null) {
			startActivity(intent.putExtras(extras));
			return;
		}
		CommonReportFragment report = getReportDetailsFragment(extras);
		if (report != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.report_container, report, TAG_REPORT_DETAILS)
					.addToBackStack(null).commit();
		}
	}

	public void onPictureSelected(String machineUuid, String photoPath) {
		ContentValues values = new ContentValues();
		values.put("photodata", photoPath);
		selectedPicture(machineUuid, values);
	}

	@Override
	public void onToleranceSelected(Bundle toleranceBundle) {
		requestEditTolerance(toleranceBundle);
	}

	@Override
	public void onDeleteQrCode(String machineUuid) {
		deleteQrCodeFor(machineUuid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == MachineIdCard.REQUEST_ASSIGN_QR_CODE) {
			requestAddBarCode((Barcode) data.getParcelableExtra("EXTRA_BARCODE_KEY"));
		} else if (requestCode == MachineIdCard.REQUEST_FIND_QR_CODE) {
			requestFindBarCode((Barcode) data.getParcelableExtra("EXTRA_BARCODE_KEY"));
		}
	}

	@Override
	public void onBackPressed() {
		if (findViewById(R.id.detail_pane).getVisibility() == View.VISIBLE
				&& getSupportFragmentManager().findFragmentByTag(TAG_MACHINE_LIST) != null
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			showDetailPane(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
