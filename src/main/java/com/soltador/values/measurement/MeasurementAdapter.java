/*
 * Shows saved measurement results as list rows, one row per ValuesMeasurementResult with its
 * 1-based index and the formatted S and M distances. getView inflates or reuses a row, caches its
 * three text views in a ViewHolder stored as the view tag, and reads the tolerance preferences on
 * each call. When tolerance checking is on, each distance gets a trailing mark and colour chosen
 * by comparing its absolute value with the tolerance.
 */
package com.soltador.values.measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltador.utilities.FontLoader;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;
import com.soltador.values.objects.ValuesMeasurementResult;

public class MeasurementAdapter extends ArrayAdapter<ValuesMeasurementResult> {

	/**
	 * Reused scratch buffer for the two distance cells; getView clears it with setLength(0) before
	 * building each cell so text from the previous cell never carries over.
	 */
	private StringBuilder sb = new StringBuilder();
	private ValueFormatter mValueFormatter;

	public MeasurementAdapter(Context context) {
		super(context, R.layout.measurement);
		mValueFormatter = ValueFormatter.getInstance(context);
	}

	private static class ViewHolder {

		TextView index;
		TextView valueS;
		TextView valueM;

		/**
		 * The same typeface (italic) is set on all three cells once, when the row view is first
		 * inflated; recycled rows keep it.
		 */
		public ViewHolder(View view) {

			index = view.findViewById(R.id.index);
			index.setTypeface(FontLoader.getTypeface(view.getContext(), Typeface.ITALIC));

			valueS = view.findViewById(R.id.value_s);
			valueS.setTypeface(FontLoader.getTypeface(view.getContext(), Typeface.ITALIC));

			valueM = view.findViewById(R.id.value_m);
			valueM.setTypeface(FontLoader.getTypeface(view.getContext(), Typeface.ITALIC));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ValuesMeasurementResult item = getItem(position);
		ViewHolder holder;

		// Preferences are read on every call, so a changed tolerance setting shows on the next
		// redraw without rebuilding the adapter.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean isToleranceActive = sp.getBoolean("use_tolerance", false);
		float tolerance_value = sp.getFloat("tolerance_value", 0.00005f);

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// ViewHolder attached as the tag; otherwise the holder stored earlier is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.measurement,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are zero-based, so position 0 is labelled "1.".
		holder.index.setText((1 + position) + ".");
		sb.setLength(0);
		sb.append(mValueFormatter.fromOffsetValue(item.getDistanceS(), false));
		// With tolerance on, a distance passes only when its absolute value is strictly below the
		// tolerance (0.00005 when unset), e.g. -0.00003 gets the acceptable mark in green and
		// 0.0001 gets the not-OK mark in red.
		if (isToleranceActive) {
			sb.append(" ");
			int color;
			// check for tolerance
			if (Math.abs(item.getDistanceS()) < tolerance_value) {
				sb.append(getContext().getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey));
				color = getContext().getResources().getColor(com.soltador.common.R.color.green_mid);
			} else {
				sb.append(getContext().getString(com.soltador.common.R.string.NotOKMark));
				color = getContext().getResources().getColor(com.soltador.common.R.color.red);
			}
			// The colour span covers only the final character of the text, so the formatted number
			// and the space keep the default colour and only the last character of the mark is
			// coloured.
			Spannable spannable = new SpannableString(sb.toString());
			spannable.setSpan(new ForegroundColorSpan(color), sb.length() - 1,
					sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.valueS.setText(spannable);
		} else {
			holder.valueS.setText(sb.toString());
		}

		// The M cell repeats the S-cell steps using getDistanceM and valueM.
		sb.setLength(0);
		sb.append(mValueFormatter.fromOffsetValue(item.getDistanceM(), false));
		if (isToleranceActive) {
			sb.append(" ");
			int color;
			// check for tolerance
			if (Math.abs(item.getDistanceM()) < tolerance_value) {
				sb.append(getContext().getString(com.soltador.common.R.string.ToleranceAcceptableSymbolKey));
				color = getContext().getResources().getColor(com.soltador.common.R.color.green_mid);
			} else {
				sb.append(getContext().getString(com.soltador.common.R.string.NotOKMark));
				color = getContext().getResources().getColor(com.soltador.common.R.color.red);
			}
			Spannable spannable = new SpannableString(sb.toString());
			spannable.setSpan(new ForegroundColorSpan(color), sb.length() - 1,
					sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.valueM.setText(spannable);
		} else {
			holder.valueM.setText(sb.toString());
		}

		// Return the completed view to render on screen
		return convertView;
	}

	/**
	 * Delegates straight to ArrayAdapter.remove.
	 */
	@Override
	public void remove(ValuesMeasurementResult object) {
		super.remove(object);
	}
}
