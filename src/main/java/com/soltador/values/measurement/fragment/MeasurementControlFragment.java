/*
 * Shows the live readings of two measuring units side by side and keeps a scrolling list of
 * recorded results. The S half is bound to DeviceType.STATIONARY and the M half to
 * DeviceType.MOVABLE; each half has a dial, a level meter, a roll view and a tolerance mark.
 * Distance readings arrive through onDistanceMeasurementValue, which stores the raw value per unit
 * and adds a displayed offset that eases toward the target offset chosen with the Abs, Zero and
 * Halve buttons. Rotation, warnings and recorded values come in through the other callbacks, often
 * off the UI thread, so view work is posted with runOnUiThread. The host activity must be a
 * MeasureActivity and should implement IValueButtonListener; offsets, raw distances and rotations
 * are exposed so the host can carry them into a new instance before its view is built.
 */
package com.soltador.values.measurement.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.soltador.activity.MeasureActivity;
import com.soltador.common.measurement.fragment.AbstractMeasurementControlFragment;
import com.soltador.common.measurement.helper.DeviceRotationHelper;
import com.soltador.common.measurement.listener.IToleranceLimitListener;
import com.soltador.common.measurement.state.IMeasureState;
import com.soltador.common.measuringunit.MeasuringUnit;
import com.soltador.common.object.ShaftWarning;
import com.soltador.common.service.DeviceType;
import com.soltador.common.view.DetectorDialView;
import com.soltador.common.view.DetectorLevelView;
import com.soltador.common.view.RollView;
import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;
import com.soltador.values.measurement.MeasurementAdapter;
import com.soltador.values.measurement.ValuesMeasurementManager;
import com.soltador.values.objects.ValuesMeasurementResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives recorded results from ValuesMeasurementManager through onValue and onValueListUpdate,
 * and live readings through the callbacks of the abstract base class.
 */
public class MeasurementControlFragment extends AbstractMeasurementControlFragment implements ValuesMeasurementManager.IValuesListener {
    /**
     * Implemented by the host activity, which onAttach casts to this type. It is told about list
     * deletions and about each press of the three offset buttons.
     */
    public interface IValueButtonListener  {
        /**
         * A measurement has been removed from the list.
         * @param position The position in the list of the removed element
         */
        void onDeleteMeasurement(int position);

        /**
         * The ZERO value has been set
         */
        void onZeroButton();

        /**
         * The Halve button has been pressed
         */
        void onHalveButton();

        /**
         * The Absolute button has been pressed
         */
        void onAbsButton();
    }

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentState, and under which onCreate
     * reads it back.
     */
    private static final String STATE_KEY = "state";
    /**
     * Marker for no highlighted button. onCreateView treats it the same as the Abs button.
     */
    private static final int NO_ACTIVE_BUTTON = -1;

    /**
     * Stays null if the host does not implement the interface. The delete dialog and the three
     * offset buttons call it without a null check, so the host must implement it.
     */
    private IValueButtonListener mValueButtonListener;
    /**
     * Seeded in onCreate with the results the manager already holds. onValue and onValueListUpdate
     * later append to it.
     */
    private MeasurementAdapter mMeasurementAdapter;
    private ListView mMeasurementList;

    private RollView mRotationS;
    private RollView mRotationM;

    private DetectorDialView mDialS;
    private DetectorDialView mDialM;

    private Button mZeroButton;
    private Button mHalveButton;
    private Button mAbsButton;

    /**
     * The active button selected by the user
     */
    private int activeButton = NO_ACTIVE_BUTTON;

    private TextView mToleranceMarkS;
    private TextView mToleranceMarkM;

    private DetectorLevelView mDetectorS;
    private DetectorLevelView mDetectorM;

    private View mViewS;
    private View mViewM;

    /**
     * Target offset added to each raw distance. Abs sets it to 0, Zero sets it to minus the
     * current raw distance, and Halve sets it to half of the old offset minus the raw distance.
     */
    private double mDistanceOffsetS = 0;
    private double mDistanceOffsetM = 0;

    /**
     * Last raw distance per unit. It is written on the UI thread in updateDistanceOffsetView and
     * read by the offset buttons and the restore animations.
     */
    private double mAbsDistanceS = 0;
    private double mAbsDistanceM = 0;

    /**
     * Offset actually shown. Each accepted reading moves it 5% of the way toward the target
     * offset, so a button press slides the display instead of making it jump.
     */
    private double mVisualDistanceOffsetS = 0;
    private double mVisualDistanceOffsetM = 0;

    private ValueFormatter mVf;

    /**
     * Precision read from preferences. For non-metric display units it is divided by 4 before the
     * dials, level meters and decimal settings use it.
     */
    private float mPrecision = 0;
    private float mTolerance = 0;

    /**
     * Holds [negated roll, pitch] per unit, in the same form onRotationFeedbackValue and the
     * setLastRotation methods write it.
     */
    private float[] mLastRotationM = new float[2];
    private float[] mLastRotationS = new float[2];

    /**
     * While true, updateDistanceDialView leaves both dials unchanged.
     */
    private boolean mPauseRendering = false;

    private float angle_dial_radius;
    private float mDensity;
    private float triangle_radius;

    /**
     * Replaced by startTimer, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer mAutoMeasureTimer = new Timer();
    /**
     * Milliseconds, from the "auto_measure_interval" preference with a default of 5000. It is used
     * as both the first delay and the period.
     */
    private int mAutoMeasureInterval;

    public static MeasurementControlFragment newInstance() {
        return new MeasurementControlFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the measurement state that onSaveInstanceState saved under STATE_KEY.
            mCurrentState = savedInstanceState.getParcelable(STATE_KEY);

        }
        // With DeviceRotationHelper as the source, onToleranceLimitReached marks the angles of
        // both units OK. The device type and tolerance state arguments are not read there.
        onToleranceLimitReached(DeviceRotationHelper.class, DeviceType.MOVABLE, IToleranceLimitListener.ToleranceState.EXCELLENT);
        onToleranceLimitReached(DeviceRotationHelper.class, DeviceType.STATIONARY, IToleranceLimitListener.ToleranceState.EXCELLENT);

        // The cast requires the host to be a MeasureActivity. Adding the manager's stored results
        // keeps the list filled when the fragment is recreated.
        mMeasurementAdapter = new MeasurementAdapter(getActivity());
        ValuesMeasurementManager manager = ((MeasureActivity)getActivity()).getMeasurementManager();
        mMeasurementAdapter.addAll(manager.getMeasurements().getMeasurements());
        disableDoneButton();

        setAngleExcellentMovable(true);
        setAngleExcellentStationary(true);

    }

    @Override
    public void onAttach(Activity activity) {
        // Any failure of the cast is swallowed, so attaching to a host without the interface
        // leaves mValueButtonListener null.
        super.onAttach(activity);

        try {
            mValueButtonListener = (IValueButtonListener)activity;
        } catch (Exception e) {
            //ignore
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_measure_controls, container, false);
        createView(view);

        mVf = ValueFormatter.getInstance(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        triangle_radius = getResources().getDimension(R.dimen.triangle_rotation_radius);
        angle_dial_radius = getResources().getDimension(R.dimen.dial_center);

        // Default is 0.00001. For imperial units it becomes 0.0000025, which the two helpers below
        // map to a "1.0" label and one decimal.
        mPrecision = preferences.getFloat("precision", 0.00001f);

        ValueFormatter.DisplayUnit displayUnit = mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit());

        // Example: a stored 0.0001 becomes 0.000025. setDecimalsForPrecision then uses 0 imperial
        // decimals, and getPrecisionTextForImperial labels it "10".
        if (displayUnit != ValueFormatter.DisplayUnit.METRIC) {
            mPrecision = mPrecision / 4;
        }
        String precisionText = null;
        // Sets the decimal counts before any value is formatted for the views built below.
        setDecimalsForPrecision(displayUnit, mPrecision);

        // Default 0.00005. onResume reads it again whenever tolerance is switched on, so setting
        // changes take effect there.
        mTolerance = preferences.getFloat("tolerance_value", 0.00005f);
        // The interval is read only here, when the view is created.
        mAutoMeasureInterval = preferences.getInt("auto_measure_interval", 5000);

        mMeasurementList = view.findViewById(R.id.measurement_table);
        mMeasurementList.setAdapter(mMeasurementAdapter);
        // A long press asks for confirmation before a result is deleted.
        mMeasurementList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialogPro.Builder alertDialogBuilder = new AlertDialogPro.Builder(getActivity());

                alertDialogBuilder.setTitle(getResources().getString(R.string.DeleteKey))

                        .setNeutralButton(getResources().getString(com.soltador.common.R.string.CancelKey),null)

                        .setPositiveButton(getResources().getString(R.string.DeleteKey), new DialogInterface.OnClickListener() {

                            // The host is told the position first, while the adapter still holds
                            // that item. The item is then removed from the adapter, and the list
                            // scrolls to the newest entry.
                            public void onClick(DialogInterface dialog, int which) {
                                mValueButtonListener.onDeleteMeasurement(position);
                                mMeasurementAdapter.remove(mMeasurementAdapter.getItem(position));
                                mMeasurementAdapter.notifyDataSetChanged();
                                scrollToLastMeasurement();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
                // The buttons are looked up after show(), because the dialog creates them only
                // then.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        scrollToLastMeasurement();

        // Metric takes its label from the formatter. Imperial replaces it, and gets null for any
        // precision the helper does not list.
        precisionText = mVf.fromOffsetValue(mPrecision, true);

        if (ValueFormatter.DisplayUnit.METRIC != mVf.resolveSystemDefaultUnit(mVf.getDisplayUnit())) {
            precisionText = getPrecisionTextForImperial(displayUnit, mPrecision);
        }

        // Both halves use the same child ids inside their own sub-layout, so each lookup must
        // start from mViewS or mViewM and not from the root view.
        mViewS = view.findViewById(R.id.s_layout);
        mLiveViewSDistance = mViewS.findViewById(R.id.distance_value);
        mLiveViewSAngle = mViewS.findViewById(R.id.angle_value);
        mDialS = mViewS.findViewById(R.id.detector_dial);
        // Apart from the device type, the S and M halves are set up with the same precision,
        // label, unit factor and threshold.
        mDialS.setDeviceType(DeviceType.STATIONARY);
        mDialS.setPrecision(mPrecision);
        mDialS.setPrecisionText(precisionText);
        mDialS.setUnitMultiplicationFactor(mVf.getOffsetMultiplicationFactor(displayUnit));
        mDetectorS = mViewS.findViewById(R.id.detector_meter);
        mDetectorS.setDeviceType(DeviceType.STATIONARY);
        mDetectorS.setPrecision(mPrecision);
        mDetectorS.setUnitMultiplicationFactor(mVf.getOffsetMultiplicationFactor(displayUnit));
        mDetectorS.setThreshold(0.0075);
        mRotationS = mViewS.findViewById(R.id.rotation_meter);

        mViewM= view.findViewById(R.id.m_layout);
        mLiveViewMDistance = mViewM.findViewById(R.id.distance_value);
        mLiveViewMAngle = mViewM.findViewById(R.id.angle_value);
        mDialM = mViewM.findViewById(R.id.detector_dial);
        mDialM.setDeviceType(DeviceType.MOVABLE);
        mDialM.setPrecision(mPrecision);
        mDialM.setPrecisionText(precisionText);
        mDialM.setUnitMultiplicationFactor(mVf.getOffsetMultiplicationFactor(displayUnit));
        mDetectorM = mViewM.findViewById(R.id.detector_meter);
        mDetectorM.setDeviceType(DeviceType.MOVABLE);
        mDetectorM.setPrecision(mPrecision);
        mDetectorM.setUnitMultiplicationFactor(mVf.getOffsetMultiplicationFactor(displayUnit));
        mDetectorM.setThreshold(0.0075);
        mRotationM = mViewM.findViewById(R.id.rotation_meter);

        // Each offset button is looked up as optional. When present it gets the bold font, the
        // shared text size and this fragment as its click handler.
        mZeroButton = view.findViewById(R.id.zero_button);
        if (mZeroButton != null) {
            mZeroButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mZeroButton.setTextSize(getResources().getDimension(com.soltador.common.R.dimen.measurement_buttons));
            mZeroButton.setOnClickListener(this);
        }

        mHalveButton = view.findViewById(R.id.halve_button);
        if (mHalveButton != null) {
            mHalveButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mHalveButton.setTextSize(getResources().getDimension(com.soltador.common.R.dimen.measurement_buttons));
            mHalveButton.setOnClickListener(this);
        }


        mAbsButton = view.findViewById(R.id.abs_button);
        if (mAbsButton != null) {
            mAbsButton.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            mAbsButton.setTextSize(getResources().getDimension(com.soltador.common.R.dimen.measurement_buttons));
            mAbsButton.setOnClickListener(this);
        }


        // Visibility of the tolerance marks is decided in onResume from the "use_tolerance"
        // preference.
        mToleranceMarkS = mViewS.findViewById(R.id.tolerance_mark);
        mToleranceMarkS.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.ITALIC));

        mToleranceMarkM = mViewM.findViewById(R.id.tolerance_mark);
        mToleranceMarkM.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.ITALIC));

        ((TextView) view.findViewById(R.id.index)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.ITALIC));
        ((TextView) view.findViewById(R.id.value_s)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.ITALIC));
        ((TextView) view.findViewById(R.id.value_m)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.ITALIC));

        // A serial number is shown only for a unit that is already known. setMeasuringUnits fills
        // the labels in later.
        MeasuringUnit unitS = ((MeasureActivity)getActivity()).getUnitS();
        MeasuringUnit unitM = ((MeasureActivity)getActivity()).getUnitM();
        ((TextView)mViewM.findViewById(R.id.serial_no)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
        if (unitM != null) {
            ((TextView)mViewM.findViewById(R.id.serial_no)).setText(getResources().getString(R.string.SerialNoKey) + " " + unitM.getSerialNo());

        }
        ((TextView)mViewS.findViewById(R.id.serial_no)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
        if (unitS != null) {
            ((TextView)mViewS.findViewById(R.id.serial_no)).setText(getResources().getString(R.string.SerialNoKey) + " " + unitS.getSerialNo());
        }

       showRecordButton();

        // Re-applies the last stored rotation to the newly inflated roll views. The stored roll is
        // negated, so the views turn by its negation in degrees, as in onRotationFeedbackValue.
        onRotationFeedbackValue(DeviceType.STATIONARY, mLastRotationS[0], mLastRotationS[1]);
        updateRotationView(DeviceType.STATIONARY, (float) Math.toDegrees(-mLastRotationS[0]));
        onRotationFeedbackValue(DeviceType.MOVABLE, mLastRotationM[0], mLastRotationM[1]);
        updateRotationView(DeviceType.MOVABLE, (float) Math.toDegrees(-mLastRotationM[0]));

        // Restores the highlight from activeButton. Because toggleButton(true) writes the button's
        // id into activeButton, it afterwards matches the highlighted button, and any unknown id
        // falls back to Abs.
        if (activeButton == NO_ACTIVE_BUTTON || activeButton == R.id.abs_button) {
            toggleButton(mZeroButton, false);
            toggleButton(mAbsButton, true);
            toggleButton(mHalveButton, false);
        } else  if (activeButton == R.id.zero_button) {
            toggleButton(mZeroButton, true);
            toggleButton(mAbsButton, false);
            toggleButton(mHalveButton, false);
        } else if (activeButton == R.id.halve_button) {
            toggleButton(mZeroButton, false);
            toggleButton(mAbsButton, false);
            toggleButton(mHalveButton, true);
        } else {
            toggleButton(mZeroButton, false);
            toggleButton(mAbsButton, true);
            toggleButton(mHalveButton, false);
        }

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns the label for three imperial precisions, for example 0.0000025 as "1.0" plus the
     * thou or mils word. Metric units, or any other precision, return null.
     */
    private String getPrecisionTextForImperial(ValueFormatter.DisplayUnit displayUnit, float precision) {
        String result = null;

        switch (displayUnit){
            case IMPERIAL_THOU:
                if (precision == 0.000025f) {
                    result = "10 " + getString(com.soltador.common.R.string.ThouKey);
                } else if (precision == 0.0000025f) {
                    result = "1.0 " + getString(com.soltador.common.R.string.ThouKey);
                } else if (precision == 0.00000025f){
                    result = "0.1 " + getString(com.soltador.common.R.string.ThouKey);
                }
                break;

            case IMPERIAL_MILS:
                if (precision == 0.000025f) {
                    result = "10 " + getString(com.soltador.common.R.string.MilsKey);
                } else if (precision == 0.0000025f) {
                    result = "1.0 " + getString(com.soltador.common.R.string.MilsKey);
                } else if (precision == 0.00000025f){
                    result = "0.1 " + getString(com.soltador.common.R.string.MilsKey);
                }
                break;

        }
        return result;
    }

    /**
     * Only the branch for the current unit changes its count. The other keeps its default (2 mm or
     * 1 imperial), and both are set on the shared ValueFormatter through a static call.
     */
    private void setDecimalsForPrecision(ValueFormatter.DisplayUnit displayUnit, float precision) {
        int decimalMM = 2;
        int decimalImperial = 1;

        switch (displayUnit){
            case METRIC:
                // Exact float comparisons. A stored value that matches none of the three keeps the
                // default count.
                if (precision == 0.0001f) {
                    decimalMM = 1;
                } else if (precision == 0.00001f) {
                    decimalMM = 2;
                } else if (precision == 0.000001f){
                    decimalMM = 3;
                }
                break;
            case IMPERIAL_MILS:
            case IMPERIAL_THOU:
                if (precision == 0.000025f) {
                    decimalImperial = 0;
                } else if (precision == 0.0000025f) {
                    decimalImperial = 1;
                } else if (precision == 0.00000025f){
                    decimalImperial = 2;
                }
                break;

        }
        ValueFormatter.setOffsetFractionDigits(decimalMM, decimalImperial);
    }

    @Override
    public void onClick(View v) {
        // The offset buttons are checked first. The record button is handled here only in
        // auto-measure mode, and every other click goes to the base class.
        if (v.getId() == mZeroButton.getId()) {
            enableZeroButton(true);
        } else if (v.getId() == mHalveButton.getId()) {
            enableHalveButton(true);
        } else if (v.getId() == mAbsButton.getId()) {
            enableAbsButton(true);
        } else if (mAutoMeasure && mAutoMeasureStarted && v == mRecordButton) {
            // Stops without calling the base class, so pressing the record button again only ends
            // the automatic series.
            mAutoMeasureStarted = false;

            if (mAutoMeasureTimer != null) {
                mAutoMeasureTimer.cancel();
            }

            updateButtonText();

        }else if (mAutoMeasure && !mAutoMeasureStarted && v == mRecordButton) {
            // The base class handles the first press, and then the timer starts repeating
            // measurements every mAutoMeasureInterval milliseconds.
            super.onClick(v);
            enableRecordButton();
            startTimer();

        } else  {
            super.onClick(v);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // No automatic measurement fires while the fragment is paused. onResume does not start the
        // timer again.
        if (mAutoMeasureTimer != null) {
            mAutoMeasureTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Read on every resume, so a change made in the settings applies when the user comes back.
        boolean useTolerance = preferences.getBoolean("use_tolerance", false);
        mDetectorM.useTolerance(useTolerance);
        mDetectorS.useTolerance(useTolerance);

        if (useTolerance) {
            mTolerance = preferences.getFloat("tolerance_value", 0.00005f);
            if (mToleranceMarkS.getVisibility() != View.VISIBLE) {
                mToleranceMarkS.setVisibility(View.VISIBLE);
            }

            if (mToleranceMarkM.getVisibility() != View.VISIBLE) {
                mToleranceMarkM.setVisibility(View.VISIBLE);
            }

            mDetectorM.setTolerance(mTolerance);
            mDetectorS.setTolerance(mTolerance);
        } else {
            if (mToleranceMarkS.getVisibility() != View.GONE) {
                mToleranceMarkS.setVisibility(View.GONE);
            }

            if (mToleranceMarkM.getVisibility() != View.GONE) {
                mToleranceMarkM.setVisibility(View.GONE);
            }
        }

        // Redraws the list, which can change while the fragment is not resumed.
        if (mMeasurementAdapter != null) {
            mMeasurementAdapter.notifyDataSetChanged();
        }

        attemptToRestoreMeters();

        // Outside demo mode the needles start hidden. onWarning fades them in once a unit reports
        // a laser.
        if (!((MeasureActivity)getActivity()).isDemoMode()) {
            mDialS.fadeOutNeedle();
            mDialM.fadeOutNeedle();
        }

        // The demo banner is optional in the layout. It is shown only in demo mode.
        TextView tv = getView().findViewById(R.id.demo_mode);
        if (tv != null) {
            tv.setVisibility(((MeasureActivity)getActivity()).isDemoMode()? View.VISIBLE : View.INVISIBLE);
            tv.setTypeface(FontLoader.getTypeface(getActivity(), Typeface.NORMAL));
        }

    }

    /**
     * Adds four one-shot layout listeners. On the next layout each meter animates over 500 ms from
     * 0 to its stored value. The dials go to the raw distance plus the target offset. Each level
     * meter is split into a detector part (raw plus target minus visual offset) and an offset bar
     * (visual offset). Example: raw 0.2, target -0.2 and visual -0.1 give a dial of 0, a detector
     * of 0.1 and a bar of -0.1.
     */
    private void attemptToRestoreMeters() {
        mDialS.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ValueAnimator detectorAnimator = ValueAnimator.ofFloat(0, (float)(mAbsDistanceS + mDistanceOffsetS));
                detectorAnimator.setDuration(500);
                detectorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDialS.setDetectorValue(value);
                        // Also moves the live distance text, so the number counts up together with
                        // the needle.
                        setSDistanceValue(value);
                        updateLiveValues();
                    }
                });
                detectorAnimator.start();
                // Removing the listener makes it fire once. Otherwise every later layout pass
                // would restart the animation from zero.
                mDialS.removeOnLayoutChangeListener(this);
            }
        });

        mDialM.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ValueAnimator detectorAnimator = ValueAnimator.ofFloat(0, (float)(mAbsDistanceM + mDistanceOffsetM));
                detectorAnimator.setDuration(500);
                detectorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDialM.setDetectorValue(value);
                        setMDistanceValue(value);
                        updateLiveValues();
                    }
                });
                detectorAnimator.start();
                mDialM.removeOnLayoutChangeListener(this);
            }
        });

        mDetectorS.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Subtracts the visual offset, because the offset bar animated below shows that
                // part separately.
                ValueAnimator detectorAnimator = ValueAnimator.ofFloat(0, (float)(mAbsDistanceS + mDistanceOffsetS) - (float)mVisualDistanceOffsetS);
                detectorAnimator.setDuration(500);
                detectorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // The S detector is drawn with negated values, as in
                        // updateDistanceOffsetView.
                        mDetectorS.setDetectorValue(-value);
                    }
                });
                detectorAnimator.start();
                ValueAnimator offsetAnimator = ValueAnimator.ofFloat(0, (float)mVisualDistanceOffsetS);
                offsetAnimator.setDuration(500);
                offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDetectorS.setOffsetDetector(value);
                    }
                });
                offsetAnimator.start();

                mDetectorS.removeOnLayoutChangeListener(this);
            }
        });

        mDetectorM.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ValueAnimator detectorAnimator = ValueAnimator.ofFloat(0, (float)(mAbsDistanceM + mDistanceOffsetM) - (float)mVisualDistanceOffsetM);
                detectorAnimator.setDuration(500);
                detectorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDetectorM.setDetectorValue(value);
                    }
                });
                detectorAnimator.start();

                ValueAnimator offsetAnimator = ValueAnimator.ofFloat(0, (float)mVisualDistanceOffsetM);
                offsetAnimator.setDuration(500);
                offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        // The M offset bar is negated, matching updateToleranceBar.
                        mDetectorM.setOffsetDetector(-value);
                    }
                });
                offsetAnimator.start();
                mDetectorM.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void updateUIComponents() {
        super.updateUIComponents();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isVisible() && mCurrentState != null) {
                    showRecordButton();
                }
            }
        };

        if (isVisible()) {
            getActivity().runOnUiThread(r);
        }

    }

    @Override
    public void onNewMeasurementState(IMeasureState state) {
        super.onNewMeasurementState(state);

        if (state == null) {
            return;
        }
        mCurrentState = state;

        if (mInitializedView && isAdded()) {
            updateButtonText();
            updateUIComponents();
        }
    }

    @Override
    protected void onToggle93ButtonPressed() {
        // Not used in this fragment
    }

    @Override
    protected void updateButtonText() {
        if (mAutoMeasure) {
            if (mAutoMeasureStarted) {
                setRecordButtonText(getResources().getString(R.string.StopAutomaticKey));
            } else {
                setRecordButtonText(getResources().getString(com.soltador.common.R.string.Automatic1Key));
            }
        } else {
            setRecordButtonText(getResources().getString(mCurrentState.getButtonText()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putParcelable(STATE_KEY, mCurrentState);
    }

    @Override
    public void onToleranceLimitReached(Class source, DeviceType deviceType, IToleranceLimitListener.ToleranceState state) {
        if (source == DeviceRotationHelper.class) {
            setAngleOKMovable(true);
            setAngleOKStationary(true);
        } else {
            setDistanceOKMovable(true);
            setDistanceOKStationary(true);
        }
        updateUIComponents();
    }

    @Override
    public void onValue(ValuesMeasurementResult value) {
        // Adds one result and scrolls so the newest entry is visible.
        mMeasurementAdapter.add(value);
        mMeasurementAdapter.notifyDataSetChanged();
        scrollToLastMeasurement();
    }

    @Override
    public void onValueListUpdate(List<ValuesMeasurementResult> list) {
        // Appends the given results to the ones already shown.
        mMeasurementAdapter.addAll(list);
        mMeasurementAdapter.notifyDataSetChanged();
        scrollToLastMeasurement();
    }

    @Override
    public void onRotationFeedbackValue(final DeviceType type, final float roll, final float pitch) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The negated roll is stored, while the view turns by the positive roll in
                    // degrees.
                    float rollMinus = -roll;

                    if (type == DeviceType.MOVABLE) {
                        mLastRotationM[0] =  rollMinus;
                        mLastRotationM[1] =  pitch;
                    } else {
                        mLastRotationS[0] =  rollMinus;
                        mLastRotationS[1] =  pitch;
                    }
                    updateRotationView(type, (float)Math.toDegrees(roll));
                }
            });
        }

        super.onRotationFeedbackValue(type, roll, pitch);
    }

    /**
     * Rotates the S or M roll view by the given number of degrees. Any other device type changes
     * nothing.
     */
    private void updateRotationView(DeviceType type, float angle) {
        if (type == DeviceType.STATIONARY ) {
            mRotationS.setRotation(angle);
        } else if (type == DeviceType.MOVABLE) {
            mRotationM.setRotation(angle);
        }
    }

    @Override
    public void onDistanceMeasurementValue(final DeviceType type, double distance) {
        // An exact zero reading is dropped, and a NaN reading is dropped by the next check.
        if (!Double.isNaN(distance) && (distance == 0)) {
            return;
        }

        if (Double.isNaN(distance)) {
           return;
        }

        // Every accepted reading, from either unit, eases both visual offsets. Example: visual 0
        // and target -0.1 give -0.005, then -0.00975, and so on, until the gap is under 1e-9 and
        // the value snaps to the target.
        if (Math.abs(mVisualDistanceOffsetM - mDistanceOffsetM) > 1e-9) {
            mVisualDistanceOffsetM = mVisualDistanceOffsetM - (mVisualDistanceOffsetM - mDistanceOffsetM)  * 0.05f;
        } else {
            mVisualDistanceOffsetM = mDistanceOffsetM;
        }

        if (Math.abs(mVisualDistanceOffsetS - mDistanceOffsetS) > 1e-9) {
            mVisualDistanceOffsetS = mVisualDistanceOffsetS - (mVisualDistanceOffsetS - mDistanceOffsetS)  * 0.05f;
        } else {
            mVisualDistanceOffsetS = mDistanceOffsetS;
        }

        // Receives the raw distance, so the level meter shows the reading without the offset. The
        // base class and the dial get the reading plus the visual offset.
        updateDistanceOffset(type, distance);
        distance = type == DeviceType.MOVABLE? distance + mVisualDistanceOffsetM : distance + mVisualDistanceOffsetS;

        super.onDistanceMeasurementValue(type, distance);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDistanceDialView(type);
                }
            });
        }
    }

    /**
     * Shows the last raw distance plus the visual offset. Its runnable is posted after
     * updateDistanceOffset's, so mAbsDistance already holds the new reading.
     */
    private void updateDistanceDialView(DeviceType type){
        if (mPauseRendering) {
            return;
        }
        if (type == DeviceType.MOVABLE) {
            mDialM.setDetectorValue(mAbsDistanceM + mVisualDistanceOffsetM);
        } else {
            mDialS.setDetectorValue(mAbsDistanceS + mVisualDistanceOffsetS);
        }
    }

    /**
     * Moves the meter and tolerance-mark update to the UI thread, and skips it when the fragment
     * is detached.
     */
    private void updateDistanceOffset(final DeviceType type, final double distance) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDistanceOffsetView(type, distance);
                }
            });
        }
    }

    /**
     * Stores the raw distance and compares raw plus visual offset with the tolerance. The S
     * detector is drawn negated and the M detector as is, and the offset bar then gets the visual
     * offset.
     */
    private void updateDistanceOffsetView(DeviceType type, double distance) {
        if (type == DeviceType.MOVABLE) {
            mAbsDistanceM = distance;

            double offset = mVisualDistanceOffsetM + distance;

            if (mDetectorM != null && distance != Double.NaN) {
                mDetectorM.setDetectorValue(distance);
            }

            // Strictly inside ±tolerance counts as acceptable. Example: tolerance 0.00005, visual
            // -0.01 and distance 0.01003 give 0.00003, a green mark; exactly 0.00005 is red.
            if (offset > -mTolerance && offset < mTolerance) {
                mToleranceMarkM.setText(getResources().getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey));
                mToleranceMarkM.setTextColor(getResources().getColor(com.soltador.common.R.color.green_mid));
            } else {
                mToleranceMarkM.setText(getResources().getString(com.soltador.common.R.string.NotOKMark));
                mToleranceMarkM.setTextColor(getResources().getColor(com.soltador.common.R.color.red));
            }

            updateToleranceBar(DeviceType.MOVABLE, mVisualDistanceOffsetM);
        } else {
            mAbsDistanceS = distance;

            double offset = mVisualDistanceOffsetS + distance;

            if (mDetectorS != null && distance != Double.NaN) {
                mDetectorS.setDetectorValue(-distance);
            }

            if (offset > -mTolerance && offset < mTolerance) {
                mToleranceMarkS.setText(getResources().getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey));
                mToleranceMarkS.setTextColor(getResources().getColor(com.soltador.common.R.color.green_mid));
            } else {
                mToleranceMarkS.setText(getResources().getString(com.soltador.common.R.string.NotOKMark));
                mToleranceMarkS.setTextColor(getResources().getColor(com.soltador.common.R.color.red));
            }
            updateToleranceBar(DeviceType.STATIONARY, mVisualDistanceOffsetS);


        }
    }

    /**
     * The S bar takes the offset as is and the M bar takes it negated. The null checks cover calls
     * made before the view exists.
     */
    private void updateToleranceBar(DeviceType type, double offset) {
        if (type == DeviceType.STATIONARY) {
            if (mDetectorS != null) {
                mDetectorS.setOffsetDetector((float)offset);
            }
        } else {
            if (mDetectorM != null) {
                mDetectorM.setOffsetDetector((float)-offset);
            }
        }
    }

    /**
     * Cancels any running series and creates a fresh Timer. The task calls performMeasurement on
     * the timer's own background thread, first after one interval and then once per interval.
     */
    private void startTimer() {
        if (mAutoMeasureTimer != null) {
            mAutoMeasureTimer.cancel();
        }

        mAutoMeasureTimer = new Timer();

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                performMeasurement();
            }
        };
        mAutoMeasureTimer.schedule(task, mAutoMeasureInterval, mAutoMeasureInterval);
    }

    /**
     * Only activation writes activeButton. When a caller sets all three buttons, activeButton ends
     * with the active one's id, whatever the order of the calls.
     */
    private void toggleButton(Button button, boolean active) {
        if (active) {
            activeButton = button.getId();
            button.setBackgroundColor(getResources().getColor(com.soltador.common.R.color.white));
            button.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
        } else {
            button.setBackgroundColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            button.setTextColor(getResources().getColor(com.soltador.common.R.color.white));
        }
    }

    /**
     * Does nothing before the view exists. Once mViewM is set, both units must be non-null,
     * because their serial numbers are read without a check.
     */
    public void setMeasuringUnits(MeasuringUnit unitS, MeasuringUnit unitM) {


        if (mViewM != null) {
            ((TextView) mViewM.findViewById(R.id.serial_no)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            ((TextView) mViewM.findViewById(R.id.serial_no)).setText(getResources().getString(R.string.SerialNoKey) + " " + unitM.getSerialNo());

            ((TextView) mViewS.findViewById(R.id.serial_no)).setTypeface(FontLoader.getTypeface(getActivity(), Typeface.BOLD));
            ((TextView) mViewS.findViewById(R.id.serial_no)).setText(getResources().getString(R.string.SerialNoKey) + " " + unitS.getSerialNo());
        }
    }

    public int getActiveButton() {
        return activeButton;
    }

    /**
     * Takes effect on highlighting only when the next onCreateView restores it. It does not
     * recolor buttons that are already shown.
     */
    public void setActiveButton(int activeButton) {
        this.activeButton = activeButton;
    }

    /**
     * Clears both target offsets so readings are shown raw. The bars are reset to 0 at once, while
     * the visual offsets ease back over the following readings.
     */
    private void enableAbsButton(boolean toggleButton) {
        if (toggleButton) {
            mDistanceOffsetM = 0;
            mDistanceOffsetS = 0;
        }
        mValueButtonListener.onAbsButton();
        toggleButton(mZeroButton, false);
        toggleButton(mAbsButton, true);
        toggleButton(mHalveButton, false);

        updateToleranceBar(DeviceType.STATIONARY, 0);
        updateToleranceBar(DeviceType.MOVABLE, 0);
    }

    /**
     * Sets each target offset to minus the current raw distance, so that reading shows as 0.
     * Example: raw 0.12 gives an offset of -0.12.
     */
    private void enableZeroButton(boolean toggleButton) {
        if (toggleButton) {
            mDistanceOffsetM = -mAbsDistanceM;
            mDistanceOffsetS = -mAbsDistanceS;
        }
        mValueButtonListener.onZeroButton();
        toggleButton(mZeroButton, true);
        toggleButton(mAbsButton, false);
        toggleButton(mHalveButton, false);

    }

    /**
     * New offset = (old offset - raw) / 2. Example: old 0 and raw 0.2 give -0.1, showing 0.1;
     * pressing again gives -0.15, showing 0.05. The meters are then refreshed with the current raw
     * readings.
     */
    private void enableHalveButton(boolean toggleButton) {
        if (toggleButton) {
            mDistanceOffsetM = mDistanceOffsetM - mAbsDistanceM;
            mDistanceOffsetM *= 0.5;

            mDistanceOffsetS = mDistanceOffsetS - mAbsDistanceS;
            mDistanceOffsetS *= 0.5;
        }
        mValueButtonListener.onHalveButton();

        toggleButton(mZeroButton, false);
        toggleButton(mAbsButton, false);
        toggleButton(mHalveButton, true);

        updateDistanceOffset(DeviceType.MOVABLE, mAbsDistanceM);
        updateDistanceOffset(DeviceType.STATIONARY, mAbsDistanceS);

    }

    /**
     * Stores the roll negated, as onRotationFeedbackValue does, so onCreateView can turn the roll
     * view before any new reading arrives.
     */
    public void setLastRotationM(float roll, float pitch) {
        if (mLastRotationM == null || mLastRotationM.length < 2) {
            mLastRotationM = new float[2];
        }
        mLastRotationM[0] =  -roll;
        mLastRotationM[1] =  pitch;
    }

    /**
     * Returns the fragment's own array, so a caller's changes affect it directly.
     */
    public float[] getLastRotationM() { return mLastRotationM; }

    public void setLastRotationS(float roll, float pitch) {
        if (mLastRotationS == null || mLastRotationS.length < 2) {
            mLastRotationS = new float[2];
        }

        mLastRotationS[0] =  -roll;
        mLastRotationS[1] =  pitch;
    }

    public float[] getLastRotationS() { return mLastRotationS; }


    public double getDistanceOffsetS() {
        return mDistanceOffsetS;
    }

    /**
     * Like the other setters here, it only stores the value. The meters use it on the next reading
     * or in the restore animation on resume.
     */
    public void setDistanceOffsetS(double distanceOffsetS) {
        mDistanceOffsetS = distanceOffsetS;
    }

    public double getDistanceOffsetM() {
        return mDistanceOffsetM;
    }

    public void setDistanceOffsetM(double distanceOffsetM) {
        mDistanceOffsetM = distanceOffsetM;
    }

    public double getAbsDistanceS() {
        return mAbsDistanceS;
    }

    public void setAbsDistanceS(double absDistanceS) {
        mAbsDistanceS = absDistanceS;
    }

    public double getAbsDistanceM() {
        return mAbsDistanceM;
    }

    public void setAbsDistanceM(double absDistanceM) {
        mAbsDistanceM = absDistanceM;
    }

    public double getVisualDistanceOffsetS() {
        return mVisualDistanceOffsetS;
    }

    public void setVisualDistanceOffsetS(double visualDistanceOffsetS) {
        mVisualDistanceOffsetS = visualDistanceOffsetS;
    }

    public double getVisualDistanceOffsetM() {
        return mVisualDistanceOffsetM;
    }

    public void setVisualDistanceOffsetM(double visualDistanceOffsetM) {
        mVisualDistanceOffsetM = visualDistanceOffsetM;
    }

    @Override
    public void onWarning(final ShaftWarning.State state, final ShaftWarning.State s, final ShaftWarning.State m) {
        super.onWarning(state, s, m);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == ShaftWarning.State.STATE_NO_LASER) {
                        if (s == ShaftWarning.State.STATE_NO_LASER) {
                            mDialS.fadeOutNeedle();
                            mDetectorS.setHiddenDetector(true);
                        } else {
                            mDialS.fadeInNeedle();
                            mDetectorS.setHiddenDetector(false);
                        }

                        if (m == ShaftWarning.State.STATE_NO_LASER) {
                            mDialM.fadeOutNeedle();
                            mDetectorM.setHiddenDetector(true);
                        } else {
                            mDialM.fadeInNeedle();
                            mDetectorM.setHiddenDetector(false);
                        }
                    } else if (state == ShaftWarning.State.STATE_NO_CONNECTION) {
                        mDialS.fadeOutNeedle();
                        mDetectorS.setHiddenDetector(true);

                        mDialM.fadeOutNeedle();
                        mDetectorM.setHiddenDetector(true);
                    } else {
                        mDialS.fadeInNeedle();
                        mDetectorS.setHiddenDetector(false);

                        mDialM.fadeInNeedle();
                        mDetectorM.setHiddenDetector(false);
                    }
                }
            });
        }
    }

    private void scrollToLastMeasurement() {
        // Posted so the selection is made after the list has taken in the adapter change that came
        // just before.
        mMeasurementList.post(new Runnable() {
            @Override
            public void run() {
                mMeasurementList.setSelection(mMeasurementAdapter.getCount() - 1);
            }
        });
    }
}
