package com.soltador.common.helper;

import com.soltador.objects.CommonReport;

/**
 * Holds the report that a report fragment shows.
 */
public class ReportHelper<T extends CommonReport> {

	private final T mReport;

	public ReportHelper(T report) {
		mReport = report;
	}
}
