/*
 * Shows a switch row and a length seekbar and reports user changes to one listener. Tapping the
 * row flips the state through useExtendedFilter and then notifies; seekbar events are passed on
 * only while the filter is on. Values shown and reported are slider position plus 2, so position 0
 * is 2 s. useExtendedFilter, setFilterLength and setProgress use views found in onViewCreated, so
 * they need the view to exist.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;

/**
 * Settings card with a switch row for the extended filter and a seekbar for its length. Slider
 * position 0 is a length of 2 seconds; lengths are reported in seconds.
 */
public class ExtendedFilterCard extends Fragment {

	public static final String TAG = "ExtendedFilterCard";

	/**
	 * Offset between slider position and seconds: position 5 is shown and reported as 7.
	 */
	private static final int MIN_LENGTH = 2;

	/**
	 * May be null, in which case each notification is skipped.
	 */
	private OnExtendedFilterCardChangedListener mListener;

	/**
	 * The row click reads this flag rather than the Switch widget.
	 */
	private boolean mUseExtendedFilter;
	private Switch mSwitch;
	private TextView mLengthValueText;
	private SeekBar mLengthSeekbar;

	public static ExtendedFilterCard newInstance() {
		return new ExtendedFilterCard();
	}

	public void setListener(OnExtendedFilterCardChangedListener listener) {
		mListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.extended_filter_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwitch = view.findViewById(R.id.extended_filter_switch);
		mLengthValueText = view.findViewById(R.id.filter_length_value);
		mLengthSeekbar = view.findViewById(R.id.filter_length_seekbar);
		view.findViewById(R.id.extended_filter_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useExtendedFilter(!mUseExtendedFilter);
				if (mListener != null) {
					mListener.onToggledExtendedFilter(mUseExtendedFilter);
				}
			}
		});
		mLengthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label follows every change, including programmatic ones from setProgress.
				mLengthValueText.setText((progress + MIN_LENGTH) + "s");
				// fromUser keeps programmatic moves from reaching the listener.
				if (fromUser && mListener != null && mUseExtendedFilter) {
					mListener.onSeekbarUpdated(progress + MIN_LENGTH);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mListener != null && mUseExtendedFilter) {
					mListener.onSeekbarStarted(seekBar.getProgress() + MIN_LENGTH);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null && mUseExtendedFilter) {
					mListener.onSeekbarFinished(seekBar.getProgress() + MIN_LENGTH);
				}
			}
		});
		// Sets the label once for the initial position, since onProgressChanged fires only on a
		// change.
		mLengthValueText.setText((mLengthSeekbar.getProgress() + MIN_LENGTH) + "s");
	}

	/**
	 * Sets the switch and enables the seekbar, without notifying the listener.
	 */
	public void useExtendedFilter(boolean use) {
		mUseExtendedFilter = use;
		mSwitch.setChecked(use);
		// A disabled seekbar cannot be moved by the user while the filter is off.
		mLengthSeekbar.setEnabled(use);
	}

	/**
	 * Shows a length in seconds, without notifying the listener.
	 */
	public void setFilterLength(int seconds) {
		// A length under 2 s gives a negative position, which the SeekBar clamps to 0, shown as 2
		// s.
		setProgress(seconds - MIN_LENGTH);
	}

	public int getProgress() {
		return mLengthSeekbar.getProgress();
	}

	/**
	 * Moves the seekbar without notifying the listener.
	 */
	public void setProgress(int progress) {
		mLengthSeekbar.setProgress(progress);
	}

	/**
	 * Lengths passed to the seekbar methods are in seconds, already offset by MIN_LENGTH.
	 */
	public interface OnExtendedFilterCardChangedListener {
		void onToggledExtendedFilter(boolean value);

		void onSeekbarUpdated(int length);

		void onSeekbarStarted(int length);

		void onSeekbarFinished(int length);

		void onCardClicked(ExtendedFilterCard view);
	}
}
