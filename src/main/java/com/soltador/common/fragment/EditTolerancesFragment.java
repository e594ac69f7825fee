package com.soltador.common.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soltador.utilities.ValueFormatter;

import java.util.Locale;

/**
 * Dialog listing the tolerance levels by shaft speed. The chosen level goes to the activity as a
 * bundle with "speed", "ang_err", "offset_err" and "coupling".
 */
public class EditTolerancesFragment extends DialogFragment {

	public static final String TAG = "EditTolerancesFragment";

	/**
	 * Offset in metres and angle in mm per metre; the faster the shaft, the tighter the limits.
	 */
	public enum ToleranceLevels {
		RPM_0_1000("0-1000", 1.0, 0.00013),
		RPM_1000_2000("1000-2000", 0.8, 0.00010),
		RPM_2000_3000("2000-3000", 0.7, 0.00007),
		RPM_3000_4000("3000-4000", 0.6, 0.00005),
		RPM_4000_6000("4000-6000", 0.5, 0.00003);

		public final String rpm;
		public final double angle;
		public final double offset;

		ToleranceLevels(String rpm, double angle, double offset) {
			this.rpm = rpm;
			this.angle = angle;
			this.offset = offset;
		}
	}

	/**
	 * Implemented by the activity.
	 */
	public interface OnToleranceSelectedListener {
		void onToleranceSelected(Bundle toleranceBundle);
	}

	/** The coupling the levels apply to: a short flexible coupling. */
	private static final int COUPLING_SHORT_FLEXIBLE = 0;

	public static EditTolerancesFragment newInstance(String title) {
		EditTolerancesFragment fragment = new EditTolerancesFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		ValueFormatter formatter = ValueFormatter.getInstance(getActivity());
		final ToleranceLevels[] levels = ToleranceLevels.values();
		String[] items = new String[levels.length];
		for (int i = 0; i < levels.length; i++) {
			items[i] = String.format(Locale.US, "%s rpm: %s, %.1f mm/m", levels[i].rpm, formatter.fromOffsetValue(levels[i].offset, true), levels[i].angle);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle tolerance = new Bundle();
				tolerance.putString("speed", levels[which].rpm);
				tolerance.putDouble("ang_err", levels[which].angle);
				tolerance.putDouble("offset_err", levels[which].offset);
				tolerance.putInt("coupling", COUPLING_SHORT_FLEXIBLE);
				if (getActivity() instanceof OnToleranceSelectedListener) {
					((OnToleranceSelectedListener) getActivity()).onToleranceSelected(tolerance);
				}
			}
		}).create();
	}
}
