/*
 * Shows a card that turns automatic measuring on or off and picks its interval from a fixed list
 * of lengths in seconds held in the autoMeasureLengths array. onViewCreated binds the views and
 * wires a row click to toggleAutomaticMeasurement and the seek bar to three drag callbacks, which
 * together report start, live and final lengths to one listener. The listener hears about drags
 * only while the switch is checked. The public setters change the on/off state and the interval
 * from outside without calling the listener, and all of them need onViewCreated to have run first
 * because they use the bound views.
 */
package com.soltador.values.views.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.utilities.Log;
import com.soltador.values.R;

public class AutomaticMeasurementCard extends FontHandlingFragment {

    public static final String TAG = "AutomaticMeasurementCard";

    /**
     * Only toggleAutomaticMeasurement and useAutomaticMeasurement change this flag, and each keeps
     * the switch's checked state equal to it.
     */
    private boolean mUseAutomaticMeasurement;

    private OnAutomaticMeasurementCardChangedListener mOnAutomaticMeasurementCardChangedListener;

    private Switch mAutomaticMeasurementSwitch;
    private TextView mAutomaticMeasurementText;
    private TextView mIntervalText;
    private TextView mIntervalValueText;
    private SeekBar mIntervalSeekbar;

    /**
     * Last committed interval in seconds. It starts at 0 and changes only when a drag ends or
     * setAutomaticMeasurementLength is called, so a drag in progress does not move it.
     */
    private int mAutomaticIntervalLength;

    public void setListener(OnAutomaticMeasurementCardChangedListener listener) {
        mOnAutomaticMeasurementCardChangedListener = listener;
    }

    public AutomaticMeasurementCard() {
    }

    public static AutomaticMeasurementCard newInstance() {

        Bundle args = new Bundle();

        AutomaticMeasurementCard fragment = new AutomaticMeasurementCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.automatic_measurement_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.BOLD);

        mAutomaticMeasurementText = (TextView) setFont(view.findViewById(R.id.automatic_measuring_text), FontHelper.FontStyle.BOLD);
        mAutomaticMeasurementSwitch = view.findViewById(R.id.automatic_measuring_switch);
        // The whole row, not only the switch, takes the tap, and the row's handler is what keeps
        // the switch, the colours and the flag in step.
        view.findViewById(R.id.automatic_measuring_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutomaticMeasurement();
            }
        });

        mIntervalText = (TextView) setFont(view.findViewById(R.id.interval_length_text), FontHelper.FontStyle.BOLD);
        mIntervalValueText = (TextView) setFont(view.findViewById(R.id.interval_length_value), FontHelper.FontStyle.BOLD);

        mIntervalSeekbar = view.findViewById(R.id.interval_length_seekbar);
        mIntervalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seekbar progress is an index into the autoMeasureLengths array (seconds)
                int seconds = getResources().getIntArray(R.array.autoMeasureLengths)[progress];
                // Integer division truncates, so 45 shows "45s", 60 shows "1m" and 90 also shows
                // "1m".
                if (seconds < 60) {
                    mIntervalValueText.setText(seconds + "s");
                } else {
                    int minutes = seconds / 60;
                    mIntervalValueText.setText(minutes + "m");
                }
                // onProgressChanged also fires for setProgress calls from code; fromUser screens
                // those out, so the listener hears only real drags and only while automatic mode
                // is on.
                if (fromUser && mOnAutomaticMeasurementCardChangedListener != null && mAutomaticMeasurementSwitch.isChecked()) {
                    mOnAutomaticMeasurementCardChangedListener.onSeekbarUpdated(seconds);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnAutomaticMeasurementCardChangedListener != null && mAutomaticMeasurementSwitch.isChecked()) {
                    // Reports the length committed before this drag, since
                    // mAutomaticIntervalLength is not updated until the touch ends.
                    mOnAutomaticMeasurementCardChangedListener.onSeekbarStarted(mAutomaticIntervalLength);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new length is committed here even when the switch is off, so it is kept
                // without being reported.
                mAutomaticIntervalLength = getResources().getIntArray(R.array.autoMeasureLengths)[mIntervalSeekbar.getProgress()];
                if (mOnAutomaticMeasurementCardChangedListener != null && mAutomaticMeasurementSwitch.isChecked()) {
                    mOnAutomaticMeasurementCardChangedListener.onSeekbarFinished(mAutomaticIntervalLength);
                }
            }
        });
    }

    /**
     * Flips the state, colours the label for on or off, dims the interval texts when off, and
     * enables the seek bar only when on, then passes the new state to the listener.
     */
    private void toggleAutomaticMeasurement() {
        Log.d(TAG, "toggleAutomaticMeasurement()");
        mUseAutomaticMeasurement = !mUseAutomaticMeasurement;

        if (mUseAutomaticMeasurement) {
            mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            mIntervalText.setTextColor(getResources().getColor(com.soltador.common.R.color.black));
            mIntervalValueText.setTextColor(getResources().getColor(com.soltador.common.R.color.black));
        } else {
            mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.common.R.color.black));
            mIntervalText.setTextColor(getResources().getColor(com.soltador.common.R.color.light_grey));
            mIntervalValueText.setTextColor(getResources().getColor(com.soltador.common.R.color.light_grey));
        }

        mAutomaticMeasurementSwitch.setChecked(mUseAutomaticMeasurement);
        mIntervalSeekbar.setEnabled(mUseAutomaticMeasurement);

        if (mOnAutomaticMeasurementCardChangedListener != null) {
            mOnAutomaticMeasurementCardChangedListener.onToggleAutomaticMeasurement(mUseAutomaticMeasurement);
        }
    }

    /**
     * Sets the state from outside and does nothing if it is already equal; it never notifies the
     * listener, so a caller can restore saved state without an echo.
     */
    public void useAutomaticMeasurement(boolean automatic) {
        if (automatic != mUseAutomaticMeasurement) {
            mUseAutomaticMeasurement = automatic;
            if (automatic) {
                mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else {
                mAutomaticMeasurementText.setTextColor(getResources().getColor(com.soltador.common.R.color.black));
            }
            mAutomaticMeasurementSwitch.setChecked(automatic);
        }
    }

    private int convertAutoMeasureSecondsToProgress(int time) {
        int[] lengths = getResources().getIntArray(R.array.autoMeasureLengths);
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] == time) {
                return i;
            }
        }

        return 0;
    }

    public int getProgress() {
        return mIntervalSeekbar.getProgress();
    }

    public void setProgress(int progress) {
        mIntervalSeekbar.setProgress(progress);
    }

    /**
     * Skips all work when the value is unchanged. A length missing from the array is still shown
     * as text, but the bar falls back to index 0. setProgress then triggers onProgressChanged with
     * fromUser false, which rewrites the same text and makes no callback.
     */
    public void setAutomaticMeasurementLength(int seconds) {
        Log.d(TAG, "setAutomaticMeasurementLength(" + seconds + ")");
        if (seconds != mAutomaticIntervalLength) {
            mAutomaticIntervalLength = seconds;

            mIntervalValueText.setText(seconds < 60 ? seconds + "s" : seconds / 60 + "m");
            mIntervalSeekbar.setProgress(convertSecondsToProgress(seconds));
        }
    }

    /**
     * Linear search for the exact seconds value; for example, if the array held 10, 30, 60, then
     * 30 gives index 1 and 45 gives 0.
     */
    private int convertSecondsToProgress(int seconds) {
        int[] lengths = getResources().getIntArray(R.array.autoMeasureLengths);
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] == seconds) {
                return i;
            }
        }

        return 0;
    }

    public interface OnAutomaticMeasurementCardChangedListener {
        void onCardClicked(AutomaticMeasurementCard fragment);

        void onToggleAutomaticMeasurement(boolean automatic);

        void onSeekbarStarted(int length);

        void onSeekbarUpdated(int length);

        void onSeekbarFinished(int length);
    }
}
