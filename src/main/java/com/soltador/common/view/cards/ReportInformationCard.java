/*
 * Card that shows the name and date of a report and shows or hides a soft foot check row. The host
 * pushes data with setReport and toggleSoftFoot, both only after onViewCreated has bound the
 * views.
 */
package com.soltador.common.view.cards;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltador.common.R;
import com.soltador.objects.CommonReport;

/**
 * Card with the information of the ongoing measurement's report and its soft foot check row.
 */
public class ReportInformationCard extends Fragment {

	public static final String TAG = "ReportInformationCard";

	private TextView mName;
	private TextView mDate;
	private View mSoftFootRow;

	public static ReportInformationCard newInstance() {
		return new ReportInformationCard();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.report_information_card, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mName = view.findViewById(R.id.report_info_name);
		mDate = view.findViewById(R.id.report_info_date);
		// The row is only referenced here; its visibility is left to the layout until
		// toggleSoftFoot.
		mSoftFootRow = view.findViewById(R.id.soft_foot_row);
	}

	public void setReport(CommonReport report) {
		// A null report clears both texts.
		mName.setText(report == null ? null : report.getName());
		// A missing date clears the date text; otherwise the date is formatted with the date
		// format of the device's settings.
		mDate.setText(report == null || report.getDate() == null ? null : DateFormat.getDateFormat(getActivity()).format(report.getDate()));
	}

	/**
	 * @param visibility a View visibility constant for the soft foot check row
	 */
	public void toggleSoftFoot(int visibility) {
		mSoftFootRow.setVisibility(visibility);
	}
}
