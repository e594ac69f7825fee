package com.soltador.common.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltador.common.R;
import com.soltador.objects.CommonReport;

import java.text.DateFormat;

/**
 * Builds and fills the page views of a report.
 */
public abstract class CommonReportFragmentHelper<T extends CommonReport> {

	public abstract void createReportView(Context context, ViewGroup group);

	public abstract void attachReportData(View page, T report);

	public abstract View createReportView(Context context, T report, ViewGroup group);

	/**
	 * Sets the text (null clears it) and the font; bold is used for titles.
	 */
	protected void setTextAndFont(Context context, View view, String text, boolean bold) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		setFont(context, view, bold);
	}

	protected void setFont(Context context, View view, boolean bold) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(FontHelper.getTypeface(bold ? FontHelper.FontStyle.BOLD : FontHelper.FontStyle.MEDIUM));
		}
	}

	/**
	 * Fills the report's name and date into the pages of group.
	 */
	protected void updateReportValues(Context context, T report, ViewGroup group) {
		setTextAndFont(context, group.findViewById(R.id.report_name), report.getName(), true);
		if (report.getDate() != null) {
			setTextAndFont(context, group.findViewById(R.id.date), DateFormat.getDateTimeInstance().format(report.getDate()), false);
		}
	}
}
