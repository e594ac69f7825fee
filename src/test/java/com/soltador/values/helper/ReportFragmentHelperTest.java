/*
 * Checks how ReportFragmentHelper splits measurement rows into report pages and how it marks each
 * row against the report tolerance. Page limits come from integer resources, so the expected page
 * counts follow from those values and not from fixed numbers. The tolerance check inflates the
 * first-page layout, attaches a one-measurement report and reads the marks from the table row.
 */
package com.soltador.values.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltador.values.R;
import com.soltador.values.objects.ValuesMeasurementResult;
import com.soltador.values.objects.ValuesReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentHelperTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void pagesFollowRowLimitsFromResources() {
		Resources res = mContext.getResources();
		// The three limits are the rows that fit on the first page, on a full middle page and on
		// the last page. With F, M and L for them, a report of F rows gives one page, F+L rows two
		// pages, F+L+1 three pages and F+M+L+1 four pages.
		int first = res.getInteger(R.integer.report_rows_page_one);
		int full = res.getInteger(R.integer.report_rows_full_page);
		int last = res.getInteger(R.integer.report_rows_last_page);
		ReportFragmentHelper helper = new ReportFragmentHelper(mContext);
		assertEquals(1, helper.decideNumberOfPages(first));
		assertEquals(2, helper.decideNumberOfPages(first + 1));
		assertEquals(2, helper.decideNumberOfPages(first + last));
		assertEquals(3, helper.decideNumberOfPages(first + last + 1));
		assertEquals(3, helper.decideNumberOfPages(first + full + last));
		assertEquals(4, helper.decideNumberOfPages(first + full + last + 1));
	}

	/**
	 * Builds a report with one measurement, fills a fresh first-page layout with it and returns
	 * the table row that holds it.
	 */
	private View firstRow(double tolerance, double distanceS, double distanceM) {
		ValuesReport report = new ValuesReport();
		report.setToleranceCheck(tolerance);
		ValuesMeasurementResult result = new ValuesMeasurementResult();
		result.setDistanceS(distanceS);
		result.setDistanceM(distanceM);
		report.getMeasurements().add(result);
		FrameLayout page = new FrameLayout(mContext);
		View.inflate(mContext, R.layout.report_page_first, page);
		new ReportFragmentHelper(mContext).attachReportData(page, report);
		// The test treats child 1 of the measurement table as the row for the single measurement
		// it added.
		return ((android.view.ViewGroup) page.findViewById(R.id.measurement_table)).getChildAt(1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void toleranceMarksAreStrictAndOnlyWithTolerance() {
		// With a tolerance of 0.05, S at exactly 0.05 gets the not-OK mark, so the limit itself
		// counts as outside. M at -0.049 is within the limit in magnitude and gets the OK mark.
		View row = firstRow(0.05, 0.05, -0.049);
		assertEquals(mContext.getString(com.soltador.common.R.string.NotOKMark), text(row, R.id.value_s_tolerance));
		assertEquals(mContext.getString(com.soltador.common.R.string.OKMark), text(row, R.id.value_m_tolerance));
		// A tolerance of 0 switches the marks off and both cells are left empty.
		row = firstRow(0, 0.05, -0.049);
		assertEquals("", text(row, R.id.value_s_tolerance));
		assertEquals("", text(row, R.id.value_m_tolerance));
	}
}
