package com.soltador.common.measurement.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.common.measurement.helper.DeviceDistanceHelper;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.ICalculationsListener;
import com.soltador.common.measurement.listener.IMeasureStateListener;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.utilities.ValueFormatter;

/**
 * Base of a measuring screen's controls: the live S and M read-outs and the record button, which
 * either records once or, in automatic mode (preference "auto_measure"), starts the recording.
 * Callbacks may come from other threads (the recording timer); view work is posted to the UI thread.
 */
public abstract class AbstractMeasurementControlFragment extends Fragment implements IMeasurementControlFragment,
		View.OnClickListener, ICalculationsListener, IMeasureStateListener, IToleranceLimitListener,
		DeviceDistanceHelper.IDistanceListener, DeviceRotationHelper.IRotationListener, ShaftWarning.IWarningListener {

	protected IMeasureState mCurrentState;

	protected TextView mLiveViewSDistance;
	protected TextView mLiveViewSAngle;
	protected TextView mLiveViewMDistance;
	protected TextView mLiveViewMAngle;

	protected Button mRecordButton;

	protected boolean mAutoMeasure;
	protected boolean mAutoMeasureStarted;
	protected boolean mInitializedView;

	private IFragmentListener mFragmentListener;

	private double mSDistance;
	private double mMDistance;
	private float mSRoll;
	private float mMRoll;
	private float mFilterLength = 1;

	private boolean mAngleExcellentMovable;
	private boolean mAngleExcellentStationary;
	private boolean mAngleOKMovable;
	private boolean mAngleOKStationary;
	private boolean mDistanceOKMovable;
	private boolean mDistanceOKStationary;

	private final Runnable mUpdateLiveValues = new Runnable() {
		@Override
		public void run() {
			updateLiveValues();
		}
	};

	protected abstract void updateButtonText();

	protected abstract void onToggle93ButtonPressed();

	public void addMeasureButtonListener(IFragmentListener listener) {
		mFragmentListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IFragmentListener) {
			mFragmentListener = (IFragmentListener) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAutoMeasure = preferences.getBoolean("auto_measure", false);
		// A pause ends automatic recording, so it is not running on return.
		mAutoMeasureStarted = false;
		if (mInitializedView && (mAutoMeasure || mCurrentState != null)) {
			updateButtonText();
		}
	}

	/**
	 * Binds the record button (and a sensor status button, if the layout has one).
	 */
	protected void createView(View root) {
		mRecordButton = root.findViewById(R.id.record_button);
		mRecordButton.setOnClickListener(this);
		View sensorStatus = root.findViewById(R.id.sensor_status_button);
		if (sensorStatus != null) {
			sensorStatus.setOnClickListener(this);
		}
		mInitializedView = true;
	}

	@Override
	public void onClick(View v) {
		if (v == mRecordButton) {
			if (!mAutoMeasure) {
				mFragmentListener.onMeasureButtonClicked();
			} else if (!mAutoMeasureStarted) {
				mAutoMeasureStarted = true;
				updateButtonText();
			}
		} else if (v.getId() == R.id.sensor_status_button) {
			mFragmentListener.openSensorStatus();
		}
	}

	/**
	 * Records one value as the record button does; called from the automatic recording timer.
	 */
	protected void performMeasurement() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						mFragmentListener.onMeasureButtonClicked();
					}
				}
			});
		}
	}

	protected void disableDoneButton() {
		// This screen has no done button; the record button is always available.
	}

	protected void showRecordButton() {
		if (mRecordButton != null) {
			mRecordButton.setVisibility(View.VISIBLE);
		}
	}

	protected void enableRecordButton() {
		if (mRecordButton != null) {
			mRecordButton.setEnabled(true);
		}
	}

	protected void setRecordButtonText(String text) {
		if (mRecordButton != null) {
			mRecordButton.setText(text);
		}
	}

	protected void setAngleExcellentMovable(boolean excellent) {
		mAngleExcellentMovable = excellent;
	}

	protected void setAngleExcellentStationary(boolean excellent) {
		mAngleExcellentStationary = excellent;
	}

	protected void setAngleOKMovable(boolean ok) {
		mAngleOKMovable = ok;
	}

	protected void setAngleOKStationary(boolean ok) {
		mAngleOKStationary = ok;
	}

	protected void setDistanceOKMovable(boolean ok) {
		mDistanceOKMovable = ok;
	}

	protected void setDistanceOKStationary(boolean ok) {
		mDistanceOKStationary = ok;
	}

	/**
	 * Refreshes the live read-outs; nothing happens while there is no view.
	 */
	protected void updateUIComponents() {
		postLiveValues();
	}

	private void postLiveValues() {
		Activity activity = getActivity();
		if (getView() != null && activity != null) {
			activity.runOnUiThread(mUpdateLiveValues);
		}
	}

	/**
	 * Writes the stored distances and rolls into the live read-outs. Runs on the UI thread.
	 */
	protected void updateLiveValues() {
		if (mLiveViewSDistance == null || getActivity() == null) {
			return;
		}
		ValueFormatter vf = ValueFormatter.getInstance(getActivity());
		mLiveViewSDistance.setText(vf.fromOffsetValue(mSDistance, true));
		mLiveViewMDistance.setText(vf.fromOffsetValue(mMDistance, true));
		mLiveViewSAngle.setText(vf.fromRollValue(Math.toDegrees(mSRoll), true));
		mLiveViewMAngle.setText(vf.fromRollValue(Math.toDegrees(mMRoll), true));
	}

	public void setSDistanceValue(double distance) {
		mSDistance = distance;
	}

	public void setMDistanceValue(double distance) {
		mMDistance = distance;
	}

	public double getSDistanceValue() {
		return mSDistance;
	}

	public double getMDistanceValue() {
		return mMDistance;
	}

	public void setFilterLength(float filterLength) {
		mFilterLength = filterLength;
	}

	@Override
	public void onNewMeasurementState(IMeasureState state) {
		if (state != null) {
			mCurrentState = state;
		}
	}

	/**
	 * Keeps the roll (radians) and refreshes the read-outs.
	 */
	@Override
	public void onRotationFeedbackValue(DeviceType type, float roll, float pitch) {
		if (type == DeviceType.MOVABLE) {
			mMRoll = roll;
		} else {
			mSRoll = roll;
		}
		postLiveValues();
	}

	/**
	 * Keeps the distance to show (metres) and refreshes the read-outs.
	 */
	@Override
	public void onDistanceMeasurementValue(DeviceType type, double distance) {
		if (type == DeviceType.MOVABLE) {
			mMDistance = distance;
		} else {
			mSDistance = distance;
		}
		postLiveValues();
	}

	@Override
	public void onWarning(ShaftWarning.State state, ShaftWarning.State s, ShaftWarning.State m) {
		// The subclass shows or hides its meters.
	}
}
