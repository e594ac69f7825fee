/*
 * MeasureActivity runs the two-unit measuring screen. onCreate takes the ongoing report from the
 * application object, or creates one. It then builds the toolbar, the ValuesMeasurementManager and
 * the MeasurementControlFragment, and wires the manager's state machine and device helpers to the
 * fragment, the sensor status fragment and the shaft warning. Saved state or intent extras are
 * restored into the manager and fragment. decideUIState then decides whether device selection or
 * machine info opens first, and each of those activities reports back through onActivityResult
 * using a request code. The application's ongoing measurement and machine are shared with those
 * activities, and mUIState records which one is open so it can be reopened after recreation.
 */
package com.soltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soltador.common.activity.BaseSensorActivity;
import com.soltador.common.activity.SelectDeviceActivity;
import com.soltador.common.activity.ShowInfoActivity;
import com.soltador.common.analytics.MeasurementApi;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.fragment.IMeasurementControlFragment;
import com.soltador.common.measurement.state.BaseStateMachine;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.Log;
import com.soltador.values.MachineInfoActivity;
import com.soltador.values.fragment.SensorStatusFragment;
import com.soltador.values.helper.FirebaseAnalyticsHelper;
import com.soltador.values.helper.ValuesActivityHelper;
import com.soltador.values.measurement.ValuesMeasurementManager;
import com.soltador.values.measurement.fragment.MeasurementControlFragment;
import com.soltador.values.objects.ValuesMachine;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;
import com.soltador.values.persistence.helper.ReportDBHelper;

import java.util.ArrayList;

/**
 * Receives the control fragment's measure, zero, halve, abs and delete button events and forwards
 * each one to the values measurement manager; the base class is bound to values machines and
 * reports through its type parameters.
 */
public class MeasureActivity extends BaseSensorActivity<ValuesMachine, ValuesReport> implements ServiceConnection,
		IMeasurementControlFragment.IFragmentListener,
		MeasurementControlFragment.IValueButtonListener {

	/**
	 * Name of the class for logging purposes
	 */
	private static final String TAG = "MeasureActivity";

	/**
	 * The UI state is stored as the UIState ordinal and restored by indexing UIState.values(), so
	 * reordering the enum changes which screen a recreated activity reopens.
	 */
	private static final String BUNDLE_UI_STATE = "state";

	/**
	 * Holds the manager's current measure state as a parcelable; on restore it is handed to the
	 * state machine's setState before measuring restarts.
	 */
	private static final String BUNDLE_STATE_MEASURE_STATE = "MeasureState";

	/**
	 * Read by setMeasurementsFromBundle; it is overridden to true whenever either restored unit is
	 * a Demo instance.
	 */
	private static final String BUNDLE_KEY_IS_IN_DEMO = "is_in_demo";

	/**
	 * This key and the ones below hold the control fragment's readings and offsets for the movable
	 * (M) and stationary (S) units; each is written in storeSavedState and read back in
	 * setMeasurementsFromBundle.
	 */
	private static final String BUNDLE_KEY_DISTANCE_M = "BUNDLE_KEY_DISTANCE_M";

	private static final String BUNDLE_KEY_DISTANCE_S = "BUNDLE_KEY_DISTANCE_S";

	private static final String BUNDLE_KEY_DISTANCE_OFFSET_S = "BUNDLE_KEY_DISTANCE_OFFSET_S";

	private static final String BUNDLE_KEY_DISTANCE_OFFSET_M = "BUNDLE_KEY_DISTANCE_OFFSET_M";

	private static final String BUNDLE_KEY_ABS_DISTANCE_S = "BUNDLE_KEY_ABS_DISTANCE_S";

	private static final String BUNDLE_KEY_ABS_DISTANCE_M = "BUNDLE_KEY_ABS_DISTANCE_M";

	private static final String BUNDLE_KEY_VIS_OFFSET_S = "BUNDLE_KEY_VIS_OFFSET_S";

	private static final String BUNDLE_KEY_VIS_OFFSET_M = "BUNDLE_KEY_VIS_OFFSET_M";

	/**
	 * Stores the fragment's active button as an int, which is restored unchanged through
	 * setActiveButton.
	 */
	private static final String BUNDLE_KEY_ACTIVE_BUTTON = "BUNDLE_KEY_ACTIVE_BUTTON";

	/**
	 * The rotation arrays are read at indexes 0 and 1 on restore, so each saved array must contain
	 * at least two values.
	 */
	private static final String BUNDLE_KEY_ROTATION_S = "BUNDLE_KEY_ROTATION_S";

	private static final String BUNDLE_KEY_ROTATION_M = "BUNDLE_KEY_ROTATION_M";

	/**
	 * Key for the parcelable ArrayList of ValuesMeasurementResult taken measurements, saved and
	 * restored with the instance state.
	 */
	private static final String MEASUREMENT_LIST_KEY = "measurement_list";

	/**
	 * Only written in demo mode; on restore a missing value defaults to 2 before the remapping
	 * switch is applied.
	 */
	private static final String BUNDLE_DEMO_STATE = "DemoEvent";

	private static final String BUNDLE_KEY_MOVABLE = "movable";

	private static final String BUNDLE_KEY_STATIONARY = "stationary";

	/**
	 * Request codes that onActivityResult uses to tell the device selection result from the
	 * machine info result; any other code goes to the superclass.
	 */
	private static final int ACTION_SELECT_DEVICES = 1;

	private static final int ACTION_MACHINE_INFO = 2;

	/**
	 * Creates and updates reports, takes the exit screenshot and locks the orientation; it is
	 * created first in onCreate because those later steps use it.
	 */
	private ValuesActivityHelper mActivityHelper;

	/**
	 * Declared as the abstract type, but many calls cast it to MeasurementControlFragment, so it
	 * must always hold that concrete class.
	 */
	private AbstractMeasurementControlFragment mMeasurementControlFragment;

	/**
	 * Marks which screen is in front: the measuring view, device selection or machine info.
	 */
	private enum UIState {
		MEASURING, SELECTDEVICE, MACHINEINFO
	}

	/**
	 * Set to SELECTDEVICE or MACHINEINFO just before a sub-activity starts, and set back to
	 * MEASURING when its result arrives.
	 */
	private UIState mUIState = UIState.MEASURING;

	/**
	 * The root content view, passed as the anchor view when device selection and machine info are
	 * started.
	 */
	private View mView;

	/**
	 * Created together with the activity, so it posts to the main looper; used to delay
	 * sub-activity launches by 100 or 700 ms.
	 */
	Handler mHandler = new Handler();

	/**
	 * Obtained in onCreate and used by the report methods and by onNewMeasurementState to log
	 * events.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before the report is created or updated below.
		mActivityHelper = new ValuesActivityHelper(this);
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PreferenceManager.getDefaultSharedPreferences(this);
		// A null report from the application means no measurement is in progress, so this is a new
		// session; isNew carries that into restore and UI decisions.
		ValuesReport report = (ValuesReport) ((TksaApplication)getApplication()).getOngoingMeasurement();
		boolean isNew = report==null;
		Log.d(TAG, "onCreate new:"+isNew);
		if (report == null) {
			// A new session reuses the application's machine if there is one; otherwise a fresh
			// machine is stored and given the tolerance settings.
			ValuesMachine machine = (ValuesMachine)((TksaApplication)getApplication()).getMachine();
			if (machine == null) {
				machine = new ValuesMachine();
				((TksaApplication)getApplication()).setMachine(machine);
				// Tolerance defaults are off and 0 when the preferences have never been written.
				boolean useToleranceCheck = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_tolerance", false);
				float toleranceCheck = PreferenceManager.getDefaultSharedPreferences(this).getFloat("tolerance_value", 0);
				((ValuesMachine) ((TksaApplication) getApplication()).getMachine()).usesToleranceCheck(useToleranceCheck);
				((ValuesMachine) ((TksaApplication) getApplication()).getMachine()).setToleranceCheck(toleranceCheck);
			}
			// A new report is created only on this path; a resumed report just has its info
			// refreshed at 139.
			report = mActivityHelper.createReport(ValuesReport.class);
		} else {
			mActivityHelper.updateReportInfo(report);
		}
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		((TksaApplication)getApplication()).setMeasurement(report);
		setContentView(com.soltador.values.R.layout.activity_measure);

		mView = findViewById(android.R.id.content);

		Toolbar toolbar = findViewById(com.soltador.values.R.id.toolbar);
		Drawable backarrow = getResources().getDrawable(com.soltador.common.R.drawable.ic_arrow_back, null);
		// Alpha 0 keeps a navigation icon in the toolbar but makes it invisible; the back arrow
		// the user sees is drawn on back_text at 169.
		backarrow.setAlpha(0);
		toolbar.setNavigationIcon(backarrow);

		// Runs before setSupportActionBar so the base class prepares the toolbar before it becomes
		// the action bar.
		setupToolbar(true);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// The built-in title is hidden because the title TextView set at 171 shows the app
			// name instead.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		setBackText(getResources().getString(com.soltador.common.R.string.MainMenuKey));
		setToolbarTitle(getString(com.soltador.common.R.string.AppNamePrefixKey) + " - " + getString(com.soltador.values.R.string.AppNameSuffixKey));
		setToolbarSubTitle(null);

		TextView back = findViewById(com.soltador.values.R.id.back_text);
		TextView title = findViewById(com.soltador.values.R.id.title);
		TextView subtitle = findViewById(com.soltador.values.R.id.sub_title);
		TextView right = findViewById(com.soltador.values.R.id.right_action);
		TextView left = findViewById(com.soltador.values.R.id.left_action);

		back.setText(getString(com.soltador.common.R.string.MainMenuKey));
		back.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.soltador.common.R.drawable.ic_arrow_back_white, null), null, null, null);
		back.setTypeface(FontLoader.getTypeface(this, Typeface.ITALIC));
		title.setText(getString(com.soltador.common.R.string.AppNamePrefixKey) + " - " + getString(com.soltador.values.R.string.AppNameSuffixKey));
		title.setTypeface(FontLoader.getTypeface(this, Typeface.ITALIC));

		right.setText(getString(com.soltador.common.R.string.MachineInformationKey));
		// The right toolbar action opens machine info, the same screen that a new session opens
		// automatically.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMachineInfo();
			}
		});

		// The manager must exist before initializeListeners and setMeasurementsFromBundle, since
		// both call into it.
		mMeasurementManager = new ValuesMeasurementManager(this);
		// The fragment is created here but attached only by the transaction at the end of
		// onCreate, so values restored into it come before it is attached.
		mMeasurementControlFragment = MeasurementControlFragment.newInstance();
		((MeasurementControlFragment)mMeasurementControlFragment).addMeasureButtonListener(this);

		initializeListeners();

		Bundle bundle = getIntent().getExtras();
		// Saved instance state takes precedence; intent extras are used only on a first launch
		// that carries extras.
		if (savedInstanceState != null) {
			setMeasurementsFromBundle(savedInstanceState, isNew);
		} else if (bundle != null) {
			setMeasurementsFromBundle(bundle, isNew);
		}
		// Runs after restoring so that it sees the units restored from MeasuringUnitManager.
		decideUIState(isNew);
		// Stays RESULT_CANCELED unless something later sets another result.
		setResult(Activity.RESULT_CANCELED);
		// If landscapeOnly is set, sensor landscape allows both landscape directions before the
		// helper locks the orientation.
		if (getResources().getBoolean(com.soltador.common.R.bool.landscapeOnly)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		mActivityHelper.lockOrientation();
		// insertNewReport and updateOldReport need this DB helper.
		setReportDBHelper(new ReportDBHelper(new ValuesDetailsDAO(this)));

		// The backlash check of the shaft warning is turned off on this screen.
		getShaftWarning().toggleBacklash(false);

		// The control fragment fills measurement_container with a fade; commit is asynchronous, so
		// the fragment attaches after onCreate returns.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(com.soltador.values.R.id.measurement_container, mMeasurementControlFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Lets the measurement manager restart its own work after the base class has resumed.
		mMeasurementManager.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause activity");
		mMeasurementManager.onPause();
		// Pushes the filter preference again, so a change made while the screen is paused is
		// applied.
		updateFilter();
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed");
		// The screenshot is taken before the measurements are copied and the activity finishes.
		mActivityHelper.takeScreenshotOnExit();
		// Only a non-empty list is copied into the ongoing report and marked done, which also adds
		// the resume shortcut; with no measurements the report is left as it was.
		if (!((ValuesMeasurementManager)mMeasurementManager).getMeasurements().getMeasurements().isEmpty()) {
			((ValuesReport) ((TksaApplication) getApplication()).getOngoingMeasurement()).setMeasurements(
					((ValuesMeasurementManager)mMeasurementManager).getMeasurements().getMeasurements());
			setMeasurementDone(true);
			((TksaApplication)getApplication()).addResumeShortcut();
		}
		// The base class then handles back, which normally finishes the activity.
		super.onBackPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void insertNewReport(ValuesReport report) {
		Log.d(TAG, "insertNewReport()");
		// insert returns the new row id, which is stored on the report; the report is then set on
		// the application again so the ongoing measurement carries that id.
		report.setId(getReportDBHelper().insert(report));
		((TksaApplication) getApplication()).setMeasurement(report);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With tolerance in use, the report counts as in tolerance only when every result has both
		// distances inside the closed range from -tolerance to +tolerance.
		if (report.usesTolerance()) {
			boolean allInTolerance = true;
			double tolerance = report.getToleranceCheck();
			// Example: with tolerance 0.05, S 0.03 and M -0.07, the M check -0.07 < -0.05 clears
			// the flag and the loop stops; a value of exactly 0.05 passes. A NaN tolerance makes
			// every comparison false, so the flag stays true.
			for (int i = 0; i < report.getMeasurements().size(); i++) {
				ValuesMeasurementResult result = report.getMeasurements().get(i);
				if (result.getDistanceS() > tolerance || result.getDistanceS() < -tolerance
					|| result.getDistanceM() > tolerance || result.getDistanceM() < -tolerance) {
						allInTolerance = false;
						break;
				}
			}
			// The as-found analytics event includes the tolerance result only on this branch.
			getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND, getUnitM(), allInTolerance);
			Bundle bundle = new Bundle();
			// USES_HARDWARE is the inverse of demo mode written as a string, "true" or "false".
			bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, ""+!isDemoMode());
			bundle.putBoolean("values_uses_tolerance", true);
			// Timing and count preferences fall back to 0 when missing, and every value is sent as
			// a string.
			bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, ""+preferences.getLong("MeasurementStartTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME, ""+preferences.getLong("AsFoundTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT, ""+preferences.getInt("AsFoundCountKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, ""+report.getDate());
			// The Firebase bundle is the same in both branches except for the
			// values_uses_tolerance flag.
			mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);
		} else {
			// Without tolerance, the created-report event is sent without an in-tolerance flag.
			getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND, getUnitM());
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, ""+!isDemoMode());
			bundle.putBoolean("values_uses_tolerance", false);
			bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, ""+preferences.getLong("MeasurementStartTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME, ""+preferences.getLong("AsFoundTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT, ""+preferences.getInt("AsFoundCountKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, ""+report.getDate());
			mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateOldReport(ValuesReport report) {
		Log.d(TAG, "updateOldReport()");
		// Overwrites the stored row; unlike insertNewReport it does not hand the report back to
		// the application.
		getReportDBHelper().update(report);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The analytics below match insertNewReport, including the AS_FOUND type, so an update is
		// logged the same way as an insert.
		if (report.usesTolerance()) {
			boolean allInTolerance = true;
			double tolerance = report.getToleranceCheck();
			// The same bounds check as in insertNewReport: the first value outside ±tolerance ends
			// the loop.
			for (int i = 0; i < report.getMeasurements().size(); i++) {
				ValuesMeasurementResult result = report.getMeasurements().get(i);
				if (result.getDistanceS() > tolerance || result.getDistanceS() < -tolerance
						|| result.getDistanceM() > tolerance || result.getDistanceM() < -tolerance) {
					allInTolerance = false;
					break;
				}
			}
			getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND, getUnitM(), allInTolerance);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, ""+!isDemoMode());
			bundle.putBoolean("values_uses_tolerance", true);
			bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, ""+preferences.getLong("MeasurementStartTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME, ""+preferences.getLong("AsFoundTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT, ""+preferences.getInt("AsFoundCountKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, ""+report.getDate());
			mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);
		} else {
			// No in-tolerance flag is sent when the report does not use tolerance.
			getAnalytics().getMeasurementApi().sendCreatedReport(MeasurementApi.MeasurementType.AS_FOUND, getUnitM());
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalyticsHelper.USES_HARDWARE, ""+!isDemoMode());
			bundle.putBoolean("values_uses_tolerance", false);
			bundle.putString(FirebaseAnalyticsHelper.MEASUREMENT_START_TIME, ""+preferences.getLong("MeasurementStartTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_TIME, ""+preferences.getLong("AsFoundTimeKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.AS_FOUND_COUNT, ""+preferences.getInt("AsFoundCountKey", 0));
			bundle.putString(FirebaseAnalyticsHelper.REPORT_DATE, ""+report.getDate());
			mFirebaseAnalytics.logEvent(FirebaseAnalyticsHelper.REPORT_INFORMATION, bundle);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void registerListeners() {
		// With no bound sensor service there is nothing to register, so the call returns silently.
		if (getSensorService() == null) {
			return;
		}
		Log.d(TAG, "Registering sensor service listeners");
		try {
			// Each unit's accelerometer feeds its rotation helper and its photo diode feeds its
			// distance helper; the helpers then notify the listeners added in initializeListeners.
			getSensorService().registerConnectionListener(getConnectionListener());

			getSensorService().registerAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));
			getSensorService().registerAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));

			getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));
			getSensorService().registerPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));

			// Battery readings go to both the sensor status fragment and the shaft warning.
			getSensorService().registerBatteryListener(mSensorStatusFragment.getBatteryStub());
			getSensorService().registerBatteryListener(mShaftWarning.getBatteryStub());
			getSensorService().registerConnectionListener(mShaftWarning.getConnectionListener());

			// The shaft warning forwards its warnings to the sensor status fragment;
			// unregisterListeners removes that link again.
			mShaftWarning.addListener(mSensorStatusFragment);

			// Calibration data is requested only after every listener is in place.
			getSensorService().requestCalibrationData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void unregisterListeners() {
		// Like registration, this is skipped when the service is gone.
		if (getSensorService() == null) {
			return;
		}
		Log.d(TAG, "Unregistering sensor service listeners");
		try {
			getSensorService().unregisterConnectionListener(getConnectionListener());

			// Mirrors registerListeners, listener for listener; unregistration does not request
			// calibration data.
			getSensorService().unregisterAccelerometerListener(DeviceType.MOVABLE, mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE));
			getSensorService().unregisterAccelerometerListener(DeviceType.STATIONARY, mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY));

			getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE));
			getSensorService().unregisterPhotoDiodeListener(mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY));

			getSensorService().unregisterBatteryListener(mSensorStatusFragment.getBatteryStub());
			getSensorService().unregisterBatteryListener(mShaftWarning.getBatteryStub());
			getSensorService().unregisterConnectionListener(mShaftWarning.getConnectionListener());

			mShaftWarning.removeListener(mSensorStatusFragment);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected AbstractSensorStatusFragment instantiateSensorStatusFragment() {
		// The values-specific sensor status fragment is what the base class shows as sensor
		// status.
		return SensorStatusFragment.newInstance();
	}

	private void decideUIState(boolean isNew) {
		// If both units are known, only a new session opens machine info automatically; a restored
		// session stays on the screen chosen by the restored UI state.
		if (getUnitM() != null && getUnitS() != null) {
			if (isNew) {
				showMachineInfo();
			}
		} else {
			//check prefered devices here
			Log.d(TAG, "INFI " + getUnitM() + " " + getUnitS());
			// The preferred units are only logged here; they are not applied on this path.
			MeasuringUnit preferedS = MeasuringUnitManager.getStationary();
			MeasuringUnit preferedM = MeasuringUnitManager.getMovable();
			Log.d(TAG, "selected S " + preferedS + " M " + preferedM);
			Log.d(TAG, "Ongoingmeasurement " + ((TksaApplication)getApplication()).getOngoingMeasurement().getSerialDeviceUnitS());
			// A stored stationary serial means the report already had units; in demo mode both
			// Demo units are rebuilt and connected, and outside demo mode nothing more happens.
			if (((TksaApplication)getApplication()).getOngoingMeasurement().getSerialDeviceUnitS() != null) {
				Log.d(TAG, "Ongoing not null " + ((TksaApplication)getApplication()).getOngoingMeasurement().getSerialDeviceUnitS());
				if ((isDemoMode() == true)) {
					Log.d(TAG, "Inside Demo mode");
					Demo measuringUnitS = new Demo(DeviceType.STATIONARY);
					measuringUnitS.setModelNo("");
					measuringUnitS.setSerialNo("Demo 1");
					setUnitS(measuringUnitS);
					Demo measuringUnitM = new Demo(DeviceType.MOVABLE);
					measuringUnitM.setModelNo("");
					measuringUnitM.setSerialNo("Demo 2");
					setUnitM(measuringUnitM);
					connectToMeasuringUnits(getUnitM(), getUnitS());
					mShaftWarning.setDemoMode(isDemoMode());
				} else {
					Log.d(TAG, "NOT DEMO MODE ");
				}
			} else {
				Log.d(TAG, "IN ELSE ");
				// With no stored serial, device selection opens with stationary editing enabled
				// after the 700 ms delay in showSelectDevices.
				showSelectDevices(true);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult() " + requestCode + " " + getUnitM() + " " + getUnitS());
		// Device selection closed; everything up to 506 handles that result.
		if (requestCode == ACTION_SELECT_DEVICES) {
			// Select devices has closed
			boolean disconnect = false;
			// Machine info is queued 100 ms later for any result code, but only while the sensor
			// status fragment is hidden.
			if (!mSensorStatusFragment.isVisible()) {
				// continue with the machine info unless the sensor status is shown
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showMachineInfo();
					}
				}, 100);
			}
			// Units and demo mode change only on RESULT_OK; a cancelled selection keeps the
			// current units.
			if (resultCode == RESULT_OK) {
				// The demo flag is read from the result extras, so data is expected to be non-null
				// when the result is OK.
				setDemoMode(SelectDeviceActivity.getDemoMode(data.getExtras()));
				// Demo mode always uses two fresh Demo units, serials "Demo 1" (stationary) and
				// "Demo 2" (movable), with empty model numbers.
				if (isDemoMode()) {
					Demo measuringUnitS = new Demo(DeviceType.STATIONARY);
					measuringUnitS.setModelNo("");
					measuringUnitS.setSerialNo("Demo 1");
					setUnitS(measuringUnitS);
					Demo measuringUnitM = new Demo(DeviceType.MOVABLE);
					measuringUnitM.setModelNo("");
					measuringUnitM.setSerialNo("Demo 2");
					setUnitM(measuringUnitM);
				} else {
					MeasuringUnit currentS = getUnitS();
					MeasuringUnit currentM = getUnitM();
					MeasuringUnit preferedS = MeasuringUnitManager.getStationary();
					MeasuringUnit preferedM = MeasuringUnitManager.getMovable();

					// store the current units as preferred if none are set yet
					if (preferedS == null) {
						MeasuringUnitManager.setStationary(currentS);
					}
					if (preferedM == null) {
						MeasuringUnitManager.setMovable(currentM);
					}
					// switch to the preferred units if they differ from the current ones
					if (currentS == null || (preferedS != null && currentS.getSerialNo() != null
							&& !currentS.getSerialNo().equals(preferedS.getSerialNo()))) {
						setUnitS(preferedS);
						disconnect = true;
					}
					// A movable change disconnects at once; otherwise a pending stationary change
					// disconnects in the else branch, so a change to either unit ends in exactly
					// one disconnect.
					if (currentM == null || (preferedM != null && currentM.getSerialNo() != null
							&& !currentM.getSerialNo().equals(preferedM.getSerialNo()))) {
						setUnitM(preferedM);
						Log.i(TAG, "Measuring units has changed. Disconnecting from the previously " + "selected units.");
						disconnectFromMeasuringUnits();
					} else {
						if (disconnect) {
							Log.i(TAG, "Measuring units has changed. Disconnecting from the previously " + "selected units.");
							disconnectFromMeasuringUnits();
						}
					}
				}

				Log.i(TAG, "Sensor status is visible. Turning on lasers");
				// Turns the lasers on for both units on every OK result, whether or not sensor
				// status is visible.
				controlMeasuringUnitLaser(getUnitM(), getUnitS(), true);

				// Demo reports store the bare serial; hardware reports store "name, serial", for
				// example a unit named "X" with serial "123" becomes "X, 123".
				if (isDemoMode() == true) {
					((TksaApplication)getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getSerialNo());
					((TksaApplication)getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getSerialNo());
				} else {
					((TksaApplication)getApplication()).getOngoingMeasurement().setSerialDeviceUnitS(getUnitS().getName()+", "+getUnitS().getSerialNo());
					((TksaApplication)getApplication()).getOngoingMeasurement().setSerialDeviceUnitM(getUnitM().getName()+", "+getUnitM().getSerialNo());
				}
				((MeasurementControlFragment) mMeasurementControlFragment).setMeasuringUnits(getUnitS(), getUnitM());
				// The fragment is given the units before connecting, so it knows them when
				// readings begin.
				connectToMeasuringUnits(getUnitM(), getUnitS());
				mShaftWarning.setDemoMode(isDemoMode());
			}
			// Any device selection result returns the screen to measuring, including a cancelled
			// one.
			mUIState = UIState.MEASURING;
		} else if (requestCode == ACTION_MACHINE_INFO) {
			// On return from machine info, tolerance follows the preferences; NaN is stored when
			// the tolerance check is off.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean useToleranceCheck = preferences.getBoolean("use_tolerance", false);
			if (useToleranceCheck) {
				float tolerance = preferences.getFloat("tolerance_value", 0);
				((ValuesReport)(((TksaApplication)getApplication()).getOngoingMeasurement())).setToleranceCheck(tolerance);
			} else {
				((ValuesReport)(((TksaApplication)getApplication()).getOngoingMeasurement())).setToleranceCheck(Double.NaN);
			}
			// Machine settings are applied only when the activity returned data.
			if (data != null) {
				mMeasurementManager.applyMachineSettings((ValuesMachine) ((TksaApplication) getApplication()).getMachine());
			}
			// Reapplies the filter length in case it was changed from machine info.
			updateFilter();

			// Measuring starts fresh (true) only when there is no current state or the state id is
			// 13.
			if (mMeasurementManager.getCurrentMeasureState() == null || mMeasurementManager
					.getCurrentMeasureState().getId() == 13) {
				mMeasurementManager.startMeasuring(true);
			}

			// With neither unit set, sensor status opens 100 ms later.
			if (getUnitM() == null && getUnitS() == null) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						openSensorStatus();
					}
				}, 100);
			}
			mUIState = UIState.MEASURING;
		} else {
			// Other request codes are handled by the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Initializes the listeners
	 */
	private void initializeListeners() {
		// The activity itself listens to the state machine so onNewMeasurementState receives every
		// transition.
		mMeasurementManager.getStateMachine().addListener(this);
		// The control fragment receives manager events, state changes, rotation and tolerance
		// updates from both rotation helpers, and readings from both distance helpers.
		mMeasurementManager.addListener(mMeasurementControlFragment);
		mMeasurementManager.getStateMachine().addListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addToleranceListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addToleranceListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mMeasurementControlFragment);
		// Both distance helpers have their tolerance listener removed for the fragment, so the
		// fragment gets tolerance updates only from the rotation helpers.
		mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).removeToleranceListener(mMeasurementControlFragment);
		mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).removeToleranceListener(mMeasurementControlFragment);

		// These fragments may not exist yet, hence the null checks; anything missing at this point
		// is not wired later by this method.
		if (mSensorStatusFragment != null) {
			mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mSensorStatusFragment);
			mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mSensorStatusFragment);
			mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mSensorStatusFragment);
			mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mSensorStatusFragment);
		}
		// The shaft warning watches distances, rotations and state changes, and passes its own
		// events on to the control fragment.
		if (mShaftWarning != null) {
			mMeasurementManager.getDeviceDistanceHelper(DeviceType.MOVABLE).addListener(mShaftWarning);
			mMeasurementManager.getDeviceDistanceHelper(DeviceType.STATIONARY).addListener(mShaftWarning);
			mMeasurementManager.getDeviceRotationHelper(DeviceType.MOVABLE).addRotationListener(mShaftWarning);
			mMeasurementManager.getDeviceRotationHelper(DeviceType.STATIONARY).addRotationListener(mShaftWarning);
			mMeasurementManager.getStateMachine().addListener(mShaftWarning);
			mShaftWarning.addListener(mMeasurementControlFragment);
		}
	}

	/**
	 * Called when the Save button is clicked
	 */
	public void saveMeasuredValues() {
		// The manager records the current readings; the measure button reaches here through
		// onMeasureButtonClicked.
		mMeasurementManager.saveMeasuredValues();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onNewMeasurementState(IMeasureState state) {
		// The base class handles the state first; this override adds only the start analytics
		// event.
		super.onNewMeasurementState(state);
		Log.e(TAG, "onNewMeasurementState(" + BaseStateMachine.resolveStateName(state) + ")");
		// State id 46 triggers the start analytics event, sent with an empty parameter bundle.
		if (state.getId() == 46) {
			Bundle params = new Bundle();
			getAnalytics().getMeasurementApi().sendStart(getUnitM(), mFirebaseAnalytics, params);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void storeSavedState(final Bundle outState) {
		// Each value written here has a matching read in setMeasurementsFromBundle, so a new field
		// needs both sides.
		outState.putDouble(BUNDLE_KEY_DISTANCE_M, mMeasurementControlFragment.getMDistanceValue());
		outState.putDouble(BUNDLE_KEY_DISTANCE_S, mMeasurementControlFragment.getSDistanceValue());
		outState.putFloatArray(BUNDLE_KEY_ROTATION_M, ((MeasurementControlFragment) mMeasurementControlFragment).getLastRotationM());
		outState.putFloatArray(BUNDLE_KEY_ROTATION_S, ((MeasurementControlFragment) mMeasurementControlFragment).getLastRotationS());
		outState.putDouble(BUNDLE_KEY_DISTANCE_OFFSET_S, ((MeasurementControlFragment) mMeasurementControlFragment).getDistanceOffsetS());
		outState.putDouble(BUNDLE_KEY_DISTANCE_OFFSET_M, ((MeasurementControlFragment) mMeasurementControlFragment).getDistanceOffsetM());
		outState.putDouble(BUNDLE_KEY_ABS_DISTANCE_S, ((MeasurementControlFragment) mMeasurementControlFragment).getAbsDistanceS());
		outState.putDouble(BUNDLE_KEY_ABS_DISTANCE_M, ((MeasurementControlFragment) mMeasurementControlFragment).getAbsDistanceM());
		outState.putDouble(BUNDLE_KEY_VIS_OFFSET_S, ((MeasurementControlFragment) mMeasurementControlFragment).getVisualDistanceOffsetS());
		outState.putDouble(BUNDLE_KEY_VIS_OFFSET_M, ((MeasurementControlFragment) mMeasurementControlFragment).getVisualDistanceOffsetM());
		outState.putInt(BUNDLE_KEY_ACTIVE_BUTTON, ((MeasurementControlFragment) mMeasurementControlFragment).getActiveButton());

		// The units are saved as parcelables, but restore takes them from MeasuringUnitManager
		// instead.
		outState.putParcelable(BUNDLE_KEY_MOVABLE, getUnitM());
		outState.putParcelable(BUNDLE_KEY_STATIONARY, getUnitS());
		outState.putBoolean(BUNDLE_KEY_IS_IN_DEMO, isDemoMode());
		// The current state may be null; setMeasurementsFromBundle passes whatever is stored to
		// setState.
		outState.putParcelable(BUNDLE_STATE_MEASURE_STATE, mMeasurementManager.getCurrentMeasureState());
		outState.putInt(BUNDLE_UI_STATE, mUIState.ordinal());
		// The cast requires the manager's list to be an ArrayList; any other List type throws
		// ClassCastException here.
		outState.putParcelableArrayList(MEASUREMENT_LIST_KEY, (ArrayList<ValuesMeasurementResult>)((ValuesMeasurementManager)mMeasurementManager).getMeasurements().getMeasurements());
		// The demo event is saved only in demo mode, which matches the demo-only read on restore.
		if (isDemoMode()) {
			outState.putInt(BUNDLE_DEMO_STATE, getDemoEvent());
		}
	}

	@Override
	public void onStartAlignment() {/* not used */} 

	@Override
	public void onRemeasure() {/* not used */}

	@Override
	public void onDevicesConnected() {/* not used */}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestSelectHardware(View v) {
		// The UI state is set first so that a recreated activity reopens device selection;
		// setKeepConnection is called before the screen is left.
		mUIState = UIState.SELECTDEVICE;
		setKeepConnection();
		// Unlike showSelectDevices, this launch has no delay and passes false for the fourth
		// argument.
		SelectDeviceActivity.startActivityForResult(this, v, true, false, getUnitS(), getUnitM(), true, ACTION_SELECT_DEVICES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestShowInformation(View v) {
		// The state is set and the connection kept before the info screen starts; ShowInfoActivity
		// is started without a request code.
		mUIState = UIState.SELECTDEVICE;
		setKeepConnection();
		ShowInfoActivity.startActivity(this, getUnitS(), getUnitM());
	}

	@Override
	public void onSensorStatusOpened() {/* not used */}

	@Override
	public void onSensorStatusClosed() {/* not used */}

	/**
	 * Populates all variables that are saved with the on saved instance funnction.
	 * 
	 * @param bundle Populated variabes.
	 */
	private void setMeasurementsFromBundle(Bundle bundle, boolean isNew) {
		// Units always come from MeasuringUnitManager, even for a new session, before the isNew
		// early return.
		setUnitM(MeasuringUnitManager.getMovable());
		setUnitS(MeasuringUnitManager.getStationary());

		// A new session restores nothing more; the bundle values belong to an earlier report.
		if (isNew) return;

		// The demo flag is forced true when either restored unit is a Demo, whatever the bundle
		// says.
		setDemoMode(bundle.getBoolean(BUNDLE_KEY_IS_IN_DEMO));
		if (getUnitM() instanceof Demo || getUnitS() instanceof Demo) {
			setDemoMode(true);
		}
		// Outside demo mode both units are announced to the connection listener as new devices so
		// they reconnect.
		if (!isDemoMode()) {
			try {
				getConnectionListener().onNewDevice(getUnitM());
				getConnectionListener().onNewDevice(getUnitS());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Restore the screen that was shown before
		int stateValue = bundle.getInt(BUNDLE_UI_STATE, UIState.MEASURING.ordinal());

		try {
			// An ordinal out of range throws, which is caught below, and mUIState keeps its
			// current value.
			mUIState = UIState.values()[stateValue];
			switch (mUIState) {
				case SELECTDEVICE :
					showSelectDevices(true);
					break;
				case MACHINEINFO :
					showMachineInfo();
					break;
				case MEASURING :
				default :
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The filter length is reapplied before measuring restarts below.
		updateFilter();

		if (isDemoMode()) {
			// A missing value defaults to 2. Values are remapped 2→41, 3→2, 4→3, 41→4, and any
			// other value passes through unchanged, so the default ends as 41.
			int demoEvent = bundle.getInt(BUNDLE_DEMO_STATE, 2);
			switch (demoEvent) {
				case 2 :
					demoEvent = 41;
					break;
				case 3 :
					demoEvent = 2;
					break;
				case 4 :
					demoEvent = 3;
					break;
				case 41 :
					demoEvent = 4;
					break;
			}
			setDemoEvent(demoEvent);
		}

		// The saved state is put back before measuring restarts, and false is passed instead of
		// the fresh start used in onActivityResult.
		IMeasureState measureState = bundle.getParcelable(BUNDLE_STATE_MEASURE_STATE);
		mMeasurementManager.getStateMachine().setState(measureState);
		mMeasurementManager.startMeasuring(false);
		mMeasurementManager.applyMachineSettings((ValuesMachine)((TksaApplication)getApplication()).getMachine());

		// Restores the taken measurements into the manager's measurements object before the
		// fragment is refreshed.
		ArrayList<ValuesMeasurementResult> savedMeasurements = bundle.getParcelableArrayList(MEASUREMENT_LIST_KEY);
		((ValuesMeasurementManager)mMeasurementManager).getMeasurements().setMeasurements(savedMeasurements);
		((MeasurementControlFragment) mMeasurementControlFragment).setMeasuringUnits(getUnitS(), getUnitM());

		// A missing key makes getDouble return 0.0, so absent values reset to zero.
		mMeasurementControlFragment.setMDistanceValue(bundle.getDouble(BUNDLE_KEY_DISTANCE_M));
		mMeasurementControlFragment.setSDistanceValue(bundle.getDouble(BUNDLE_KEY_DISTANCE_S));
		double sDistanceOffset = bundle.getDouble(BUNDLE_KEY_DISTANCE_OFFSET_S);
		double mDistanceOffset = bundle.getDouble(BUNDLE_KEY_DISTANCE_OFFSET_M);
		double sAbsDistance = bundle.getDouble(BUNDLE_KEY_ABS_DISTANCE_S);
		double mAbsDistance = bundle.getDouble(BUNDLE_KEY_ABS_DISTANCE_M);
		double sVisOffset = bundle.getDouble(BUNDLE_KEY_VIS_OFFSET_S);
		double mVisOffset = bundle.getDouble(BUNDLE_KEY_VIS_OFFSET_M);

		((MeasurementControlFragment) mMeasurementControlFragment).setDistanceOffsetS(sDistanceOffset);
		((MeasurementControlFragment) mMeasurementControlFragment).setDistanceOffsetM(mDistanceOffset);
		((MeasurementControlFragment) mMeasurementControlFragment).setAbsDistanceS(sAbsDistance);
		((MeasurementControlFragment) mMeasurementControlFragment).setAbsDistanceM(mAbsDistance);
		((MeasurementControlFragment) mMeasurementControlFragment).setVisualDistanceOffsetS(sVisOffset);
		((MeasurementControlFragment) mMeasurementControlFragment).setVisualDistanceOffsetM(mVisOffset);

		// The rotation arrays must be present; getFloatArray returns null for a missing key and
		// indexing it throws.
		float[] rotM = bundle.getFloatArray(BUNDLE_KEY_ROTATION_M);
		((MeasurementControlFragment) mMeasurementControlFragment).setLastRotationM(rotM[0], rotM[1]);
		float[] rotS = bundle.getFloatArray(BUNDLE_KEY_ROTATION_S);
		((MeasurementControlFragment) mMeasurementControlFragment).setLastRotationS(rotS[0], rotS[1]);

		((MeasurementControlFragment) mMeasurementControlFragment).setActiveButton(bundle.getInt(BUNDLE_KEY_ACTIVE_BUTTON));

		// restore the old offsets
		((ValuesMeasurementManager)mMeasurementManager).restoreSavedOffsets(-sDistanceOffset, -mDistanceOffset, rotS[0], rotM[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMeasureButtonClicked() {
		// Same action as the Save button.
		saveMeasuredValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMeasurementDone() {
		// The measurement is marked done before finish, so the base class sees the flag as the
		// activity closes.
		setMeasurementDone(true);
		finish();
	}

	private void updateFilter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When extended filtering is off the length is 1; when it is on, filter_length is used,
		// also defaulting to 1. Example: on with 5 stored gives 5.
		int filter = !prefs.getBoolean("extended_filter", false) ? 1 :
				prefs.getInt("filter_length", 1);
		// The manager and the fragment always get the same length.
		mMeasurementManager.setFilterLength(filter);
		mMeasurementControlFragment.setFilterLength(filter);
	}

	@Override
	public void openSensorStatus() {
		super.openSensorStatus();
	}

	/**
	 * Request selection of measuring devices.
	 */
	private void showSelectDevices(final boolean editStationary) {
		// The state is set inside the delayed runnable, so for 700 ms mUIState still holds its
		// previous value.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mUIState = UIState.SELECTDEVICE;
				SelectDeviceActivity.startActivityForResult(MeasureActivity.this, mView, true,
						editStationary, getUnitS(), getUnitM(), true, ACTION_SELECT_DEVICES);
			}
		}, 700);
	}

	/**
	 * Request machine info.
	 */
	private void showMachineInfo() {
		// Set before the launch so that a recreated activity reopens machine info; the connection
		// is kept while that screen is shown.
		mUIState = UIState.MACHINEINFO;
		setKeepConnection();
		MachineInfoActivity.startActivityForResult(this, mView, ACTION_MACHINE_INFO);
	}

	/**
	 * @return the mMeasurementControlFragment
	 */
	public AbstractMeasurementControlFragment getMeasurementControlFragment() {
		return mMeasurementControlFragment;
	}

	public ValuesMeasurementManager getMeasurementManager() {
		// The manager is always created as ValuesMeasurementManager in onCreate, which is what
		// makes this cast hold.
		return (ValuesMeasurementManager)mMeasurementManager;
	}

	/**
	 * This and the following button callbacks pass straight to the values manager; the delete
	 * index is passed on unchanged.
	 */
	@Override
	public void onZeroButton() {
		((ValuesMeasurementManager)mMeasurementManager).onZeroButton();
	}

	@Override
	public void onHalveButton() {
		((ValuesMeasurementManager)mMeasurementManager).onHalveButton();
	}

	@Override
	public void onAbsButton() {
		((ValuesMeasurementManager)mMeasurementManager).onAbsButton();
	}

	@Override
	public void onDeleteMeasurement(int index) {
		((ValuesMeasurementManager)mMeasurementManager).onDeleteMeasurement(index);
	}
}
