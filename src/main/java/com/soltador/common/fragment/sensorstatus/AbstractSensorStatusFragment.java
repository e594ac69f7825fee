/*
 * Keeps the latest connection state, battery level and roll of the stationary and movable units in
 * two-slot arrays indexed by DeviceType ordinal, and redraws both units from them. Warning and
 * battery callbacks store their value and post updateViews to the UI thread. Roll values are only
 * stored and appear at the next redraw, and onResume redraws everything. The battery listener is
 * an inner object that getBatteryStub hands out for registration.
 */
package com.soltador.common.fragment.sensorstatus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IBatteryListener;

/**
 * Panel with the state of both units: connection, laser and battery. The readings arrive on
 * background threads and are shown on the UI thread. A tap on the panel closes it; its two buttons
 * call the host's IMeasurementControlFragment.IFragmentListener (android:onClick in the layout).
 */
public abstract class AbstractSensorStatusFragment extends Fragment implements DeviceDistanceHelper.IDistanceListener,
		DeviceRotationHelper.IRotationListener, ShaftWarning.IWarningListener {

	/**
	 * Both units start as not connected, with battery -1 and roll NaN, which showUnit displays as
	 * "-" until a callback arrives.
	 */
	private final ShaftWarning.State[] mStates = {ShaftWarning.State.STATE_NO_CONNECTION, ShaftWarning.State.STATE_NO_CONNECTION};
	private final int[] mBattery = {-1, -1};
	private final float[] mRoll = {Float.NaN, Float.NaN};

	private final IBatteryListener mBatteryStub = new IBatteryListener() {
		@Override
		public void onBatteryLevel(DeviceType type, int percent) {
			mBattery[type.ordinal()] = percent;
			refresh();
		}
	};

	public IBatteryListener getBatteryStub() {
		return mBatteryStub;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sensor_status, container, false);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the panel removes the fragment through the manager that holds
				// it.
				getParentFragmentManager().beginTransaction().remove(AbstractSensorStatusFragment.this).commit();
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateViews();
	}

	@Override
	public void onWarning(ShaftWarning.State state, ShaftWarning.State s, ShaftWarning.State m) {
		// The overall state in the first argument is not kept; only the two per-unit states are
		// shown.
		mStates[DeviceType.STATIONARY.ordinal()] = s;
		mStates[DeviceType.MOVABLE.ordinal()] = m;
		refresh();
	}

	@Override
	public void onDistanceMeasurementValue(DeviceType type, double distance) {
		// The laser state comes with onWarning.
	}

	@Override
	public void onRotationFeedbackValue(DeviceType type, float roll, float pitch) {
		// There is no refresh here; the new roll shows at the next warning, battery reading or
		// resume.
		mRoll[type.ordinal()] = roll;
	}

	private void refresh() {
		Activity activity = getActivity();
		// Skips posting while detached or without a view; updateViews checks the view again
		// because it can be gone by the time the posted task runs.
		if (activity != null && getView() != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateViews();
				}
			});
		}
	}

	private void updateViews() {
		View root = getView();
		if (root == null) {
			return;
		}
		showUnit(DeviceType.STATIONARY, (TextView) root.findViewById(R.id.sensor_status_connection_s),
				(TextView) root.findViewById(R.id.sensor_status_battery_s), (TextView) root.findViewById(R.id.sensor_status_roll_s));
		showUnit(DeviceType.MOVABLE, (TextView) root.findViewById(R.id.sensor_status_connection_m),
				(TextView) root.findViewById(R.id.sensor_status_battery_m), (TextView) root.findViewById(R.id.sensor_status_roll_m));
	}

	private void showUnit(DeviceType type, TextView connection, TextView battery, TextView roll) {
		int i = type.ordinal();
		switch (mStates[i]) {
			case STATE_NO_CONNECTION:
				connection.setText(R.string.SensorStatusNotConnectedKey);
				break;
			case STATE_NO_LASER:
				connection.setText(R.string.SensorStatusNoLaserKey);
				break;
			// Any state other than no connection and no laser is shown as connected.
			default:
				connection.setText(R.string.SensorStatusConnectedKey);
				break;
		}
		battery.setText(mBattery[i] < 0 ? "-" : getString(R.string.SensorStatusBatteryKey, mBattery[i]));
		// Roll arrives in radians, so 0.5236 becomes "30.0°"; String.format uses the default
		// locale, so the decimal separator follows it.
		roll.setText(Float.isNaN(mRoll[i]) ? "-" : String.format("%.1f°", Math.toDegrees(mRoll[i])));
	}
}
