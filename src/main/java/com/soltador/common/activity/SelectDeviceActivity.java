/*
 * Lets the user choose demo mode, or one stationary and one movable unit, and returns whether demo
 * mode was chosen. onCreate fills the selection from units passed in, skipping demo units, and
 * wires the demo and connect buttons. While started, the activity binds to SensorService unless
 * units are not offered. Once connected, it registers a listener and starts a scan. Each unit
 * found becomes a tappable row that fills the slot of its type. onStop undoes the listener and the
 * binding in reverse order.
 */
package com.soltador.common.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.common.R;
import com.soltador.common.helper.MeasuringUnitManager;
import com.soltador.common.measuringunit.Demo;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.service.DeviceType;
import com.soltador.common.service.IConnectionListener;
import com.soltador.common.service.ISensorService;
import com.soltador.common.service.SensorService;

/**
 * Lets the user choose demo mode, or a stationary and a movable unit among those the sensor
 * service finds. The chosen units become the preferred ones in MeasuringUnitManager; the result
 * extras tell whether demo mode was chosen.
 */
public class SelectDeviceActivity extends AppCompatActivity implements ServiceConnection {

	/**
	 * Keys of the intent extras; EXTRA_DEMO_MODE is the only one put into the result, and
	 * getDemoMode reads it back.
	 */
	private static final String EXTRA_DEMO_MODE = "EXTRA_DEMO_MODE";
	private static final String EXTRA_OFFER_DEMO = "EXTRA_OFFER_DEMO";
	private static final String EXTRA_OFFER_UNITS = "EXTRA_OFFER_UNITS";
	private static final String EXTRA_STATIONARY = "EXTRA_STATIONARY";
	private static final String EXTRA_MOVABLE = "EXTRA_MOVABLE";

	/**
	 * Chosen units, indexed by the ordinal of their DeviceType, so each type has one slot; a null
	 * slot means no unit of that type is chosen.
	 */
	private final MeasuringUnit[] mSelected = new MeasuringUnit[2];
	private ISensorService mSensorService;
	/**
	 * True only when bindService succeeded, so onStop unbinds only a binding that exists.
	 */
	private boolean mBound;

	/**
	 * Starts the selection. The shared view is not used.
	 */
	public static void startActivityForResult(Activity activity, View sharedView, boolean offerDemo, boolean editStationary,
			MeasuringUnit stationary, MeasuringUnit movable, boolean offerUnits, int requestCode) {
		Intent intent = new Intent(activity, SelectDeviceActivity.class);
		intent.putExtra(EXTRA_OFFER_DEMO, offerDemo);
		intent.putExtra(EXTRA_OFFER_UNITS, offerUnits);
		intent.putExtra(EXTRA_STATIONARY, stationary);
		intent.putExtra(EXTRA_MOVABLE, movable);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * When the key is absent from the extras, the result is false.
	 */
	public static boolean getDemoMode(Bundle extras) {
		return extras.getBoolean(EXTRA_DEMO_MODE, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);
		Intent intent = getIntent();
		// Initialized before any button handler can run, since the connect handler stores the
		// selection in MeasuringUnitManager.
		MeasuringUnitManager.init(this);
		// Demo units are no choice among the units found.
		for (String extra : new String[] {EXTRA_STATIONARY, EXTRA_MOVABLE}) {
			MeasuringUnit unit = intent.getParcelableExtra(extra);
			if (unit != null && !(unit instanceof Demo)) {
				// A unit goes to the slot of its own type, whichever extra carried it; if both
				// extras hold the same type, the movable extra overwrites.
				mSelected[unit.getType().ordinal()] = unit;
			}
		}
		View demo = findViewById(R.id.select_demo);
		// Without the extra, demo mode is offered (default true).
		demo.setVisibility(intent.getBooleanExtra(EXTRA_OFFER_DEMO, true) ? View.VISIBLE : View.GONE);
		demo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Demo mode finishes without changing the preferred units.
				finishWith(true);
			}
		});
		findViewById(R.id.select_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reachable with both slots set, since showSelection enables this button only
				// then.
				MeasuringUnitManager.setStationary(mSelected[DeviceType.STATIONARY.ordinal()]);
				MeasuringUnitManager.setMovable(mSelected[DeviceType.MOVABLE.ordinal()]);
				finishWith(false);
			}
		});
		// Shows the passed-in units before any scan result arrives.
		showSelection();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Default true; when false, no service is bound, and only the passed-in units and demo
		// mode can be chosen.
		if (getIntent().getBooleanExtra(EXTRA_OFFER_UNITS, true)) {
			mBound = bindService(new Intent(this, SensorService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		// The listener is removed while the service reference still works, before unbinding.
		if (mSensorService != null) {
			try {
				mSensorService.unregisterConnectionListener(mConnectionListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mSensorService = null;
		}
		if (mBound) {
			unbindService(this);
			mBound = false;
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Only the in-process LocalBinder is used; any other binder leaves mSensorService null,
		// and no scan starts.
		if (!(binder instanceof SensorService.LocalBinder)) {
			return;
		}
		mSensorService = ((SensorService.LocalBinder) binder).getService();
		try {
			mSensorService.registerConnectionListener(mConnectionListener);
			// The listener is registered before the scan starts, so it is in place for the units
			// the scan reports.
			mSensorService.scan();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the reference is dropped; mBound stays set so that onStop still unbinds.
		mSensorService = null;
	}

	private final IConnectionListener mConnectionListener = new IConnectionListener() {
		@Override
		public void onNewDevice(final MeasuringUnit unit) {
			// Rows are views, so they are added on the UI thread, whatever thread calls
			// onNewDevice.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addFoundUnit(unit);
				}
			});
		}

		@Override
		public void onConnectionChanged(DeviceType type, boolean connected) {
			// Only the units found are of interest here.
		}
	};

	/**
	 * Adds a row for the unit; a tap on it chooses it for its place.
	 */
	private void addFoundUnit(final MeasuringUnit unit) {
		ViewGroup list = findViewById(R.id.found_units);
		// Rows are tagged with the serial number, so a unit reported twice with the same serial
		// gets no second row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (unit.getSerialNo().equals(list.getChildAt(i).getTag())) {
				return;
			}
		}
		Button row = new Button(this);
		row.setTag(unit.getSerialNo());
		row.setText(unit.getName() + ", " + unit.getSerialNo());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap replaces the unit that held this type's slot. For example, tapping a
				// second stationary unit drops the first from the selection.
				mSelected[unit.getType().ordinal()] = unit;
				showSelection();
			}
		});
		list.addView(row);
	}

	private void showSelection() {
		MeasuringUnit s = mSelected[DeviceType.STATIONARY.ordinal()];
		MeasuringUnit m = mSelected[DeviceType.MOVABLE.ordinal()];
		((TextView) findViewById(R.id.select_stationary)).setText(getString(R.string.StationaryUnitKey) + ": "
				+ (s == null ? getString(R.string.NoUnitKey) : s.getSerialNo()));
		((TextView) findViewById(R.id.select_movable)).setText(getString(R.string.MovableUnitKey) + ": "
				+ (m == null ? getString(R.string.NoUnitKey) : m.getSerialNo()));
		// Example: a stationary unit set and no movable unit shows NoUnitKey for the movable unit
		// and leaves connect disabled.
		findViewById(R.id.select_connect).setEnabled(s != null && m != null);
	}

	private void finishWith(boolean demoMode) {
		Intent data = new Intent();
		data.putExtra(EXTRA_DEMO_MODE, demoMode);
		// Both buttons return RESULT_OK; leaving with back keeps the default RESULT_CANCELED, with
		// no extras.
		setResult(RESULT_OK, data);
		finish();
	}
}
