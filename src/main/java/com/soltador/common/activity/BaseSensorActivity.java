package com.soltador.common.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.soltador.calculation.calibration.CalibrationData;
import com.soltador.common.R;
import com.soltador.common.analytics.AnalyticsHelper;
import com.soltador.common.application.TksaApplication;
import com.soltador.common.fragment.sensorstatus.AbstractSensorStatusFragment;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.common.measurement.IMeasurementManager;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.ICalibrationDataListener;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.ISensorService;
import com.soltador.common.service.SensorService;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;

/**
 * A screen that measures with the two units. It binds the sensor service while it is started,
 * lets the subclass register its listeners once the service is there, keeps the units and demo
 * mode, and saves the ongoing report when the measurement is done and the screen finishes.
 */
public abstract class BaseSensorActivity<M extends Machine, T extends CommonReport<M>> extends ToolbarActivity
		implements ServiceConnection, IMeasureStateListener {

	protected IMeasurementManager mMeasurementManager;

	protected AbstractSensorStatusFragment mSensorStatusFragment;

	protected ShaftWarning mShaftWarning;

	private ISensorService mSensorService;
	private boolean mBound;
	/**
	 * Set by setKeepConnection: the next stop keeps the service and the units connected.
	 */
	private boolean mKeepConnection;
	/**
	 * Whether the units are to be connected as soon as the service is bound.
	 */
	private boolean mConnectUnits;
	private MeasuringUnit mUnitM;
	private MeasuringUnit mUnitS;
	private boolean mDemoMode;
	private int mDemoEvent;
	private boolean mMeasurementDone;
	private ReportDBHelperInterface<T> mReportDBHelper;

	private final IConnectionListener mConnectionListener = new IConnectionListener() {
		/**
		 * One of this screen's units being announced means it can be connected.
		 */
		@Override
		public void onNewDevice(MeasuringUnit unit) {
			if (unit != null && (isSameUnit(unit, mUnitM) || isSameUnit(unit, mUnitS))) {
				connectToMeasuringUnits(mUnitM, mUnitS);
			}
		}

		@Override
		public void onConnectionChanged(DeviceType type, boolean connected) {
			// The shaft warning reports the connection.
		}
	};

	private final ICalibrationDataListener mCalibrationListener = new ICalibrationDataListener() {
		@Override
		public void onCalibrationData(DeviceType type, CalibrationData data) {
			mMeasurementManager.setCalibrationData(type, data);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No fragment is restored: the subclass creates its fragments anew and hands them the
		// saved values itself.
		super.onCreate(null);
		MeasuringUnitManager.init(this);
		mShaftWarning = new ShaftWarning();
		mSensorStatusFragment = instantiateSensorStatusFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mKeepConnection = false;
		if (!mBound) {
			mBound = bindService(new Intent(this, SensorService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The fragments resume in super.onPostResume() and hide the needles until they are told the
	 * units' state, so it is told again.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		mShaftWarning.tellAgain();
	}

	@Override
	protected void onStop() {
		if (!mKeepConnection) {
			releaseSensorService();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		releaseSensorService();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		storeSavedState(outState);
	}

	@Override
	public void onBackPressed() {
		saveMeasurement();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		saveMeasurement();
		super.finish();
	}

	/**
	 * Saves the ongoing report once when the measurement is done, and keeps the screen's state so
	 * that resuming the measurement hands it back.
	 */
	@SuppressWarnings("unchecked")
	private void saveMeasurement() {
		if (!mMeasurementDone) {
			return;
		}
		mMeasurementDone = false;
		T report = (T) ((TksaApplication) getApplication()).getOngoingMeasurement();
		if (report != null && report.shouldWeModifyDb()) {
			if (report.shouldWeUseInsert()) {
				insertNewReport(report);
			} else {
				updateOldReport(report);
			}
			setResult(RESULT_OK);
			Bundle state = new Bundle();
			storeSavedState(state);
			((TksaApplication) getApplication()).setMeasurementState(state);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (!(binder instanceof SensorService.LocalBinder)) {
			return;
		}
		mSensorService = ((SensorService.LocalBinder) binder).getService();
		try {
			mSensorService.registerCalibrationDataListener(mCalibrationListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		registerListeners();
		if (mConnectUnits) {
			connectToMeasuringUnits(mUnitM, mUnitS);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mSensorService = null;
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		// The subclass acts on the states.
	}

	/**
	 * Shows the sensor status panel over the measurement.
	 */
	public void openSensorStatus() {
		if (!mSensorStatusFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.dialog_container, mSensorStatusFragment).commit();
		}
	}

	/**
	 * Stops listening, disconnects the units and unbinds the service.
	 */
	private void releaseSensorService() {
		if (mSensorService != null) {
			unregisterListeners();
			try {
				mSensorService.unregisterCalibrationDataListener(mCalibrationListener);
				mSensorService.disconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mSensorService = null;
		}
		if (mBound) {
			unbindService(this);
			mBound = false;
		}
	}

	private static boolean isSameUnit(MeasuringUnit a, MeasuringUnit b) {
		return b != null && a.getSerialNo() != null && a.getSerialNo().equals(b.getSerialNo());
	}

	/**
	 * Connects the units now, or as soon as the service is bound, and asks for their calibration.
	 */
	protected void connectToMeasuringUnits(MeasuringUnit movable, MeasuringUnit stationary) {
		mConnectUnits = true;
		if (movable instanceof Demo) {
			// Demo units send metres and g and no calibration: drop the one earlier units sent.
			for (DeviceType type : DeviceType.values()) {
				mMeasurementManager.getDeviceDistanceHelper(type).setCalibrator(null);
				mMeasurementManager.getDeviceRotationHelper(type).setCalibrator(null);
			}
		}
		if (mSensorService == null) {
			return;
		}
		try {
			mSensorService.connect(movable, stationary);
			mSensorService.requestCalibrationData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	protected void disconnectFromMeasuringUnits() {
		mConnectUnits = false;
		if (mSensorService == null) {
			return;
		}
		try {
			mSensorService.disconnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	protected void controlMeasuringUnitLaser(MeasuringUnit movable, MeasuringUnit stationary, boolean on) {
		if (mSensorService == null) {
			return;
		}
		try {
			mSensorService.setLaser(movable, stationary, on);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the service and the units connected while the next screen started from here is in
	 * front.
	 */
	protected void setKeepConnection() {
		mKeepConnection = true;
	}

	/**
	 * @return the bound service, or null while none is bound
	 */
	protected ISensorService getSensorService() {
		return mSensorService;
	}

	protected IConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	protected ShaftWarning getShaftWarning() {
		return mShaftWarning;
	}

	public MeasuringUnit getUnitM() {
		return mUnitM;
	}

	protected void setUnitM(MeasuringUnit unit) {
		mUnitM = unit;
	}

	public MeasuringUnit getUnitS() {
		return mUnitS;
	}

	protected void setUnitS(MeasuringUnit unit) {
		mUnitS = unit;
	}

	public boolean isDemoMode() {
		return mDemoMode;
	}

	protected void setDemoMode(boolean demoMode) {
		mDemoMode = demoMode;
	}

	protected int getDemoEvent() {
		return mDemoEvent;
	}

	protected void setDemoEvent(int demoEvent) {
		mDemoEvent = demoEvent;
	}

	protected void setMeasurementDone(boolean done) {
		mMeasurementDone = done;
	}

	protected void setReportDBHelper(ReportDBHelperInterface<T> reportDBHelper) {
		mReportDBHelper = reportDBHelper;
	}

	protected ReportDBHelperInterface<T> getReportDBHelper() {
		return mReportDBHelper;
	}

	protected AnalyticsHelper getAnalytics() {
		return ((TksaApplication) getApplication()).getAnalyticsHelper();
	}

	protected abstract void insertNewReport(T report);

	protected abstract void updateOldReport(T report);

	/**
	 * Registers the subclass's listeners on the service; called once the service is bound.
	 */
	protected abstract void registerListeners();

	/**
	 * Removes what registerListeners added; called before the service is released.
	 */
	protected abstract void unregisterListeners();

	protected abstract AbstractSensorStatusFragment instantiateSensorStatusFragment();

	protected abstract void storeSavedState(Bundle outState);
}
