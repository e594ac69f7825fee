package com.soltador.common.fragment;

/**
 * Host of a report fragment.
 */
public interface IReportFragmentListener {

	/**
	 * Asks the host to edit the report; a signed report passes true so the host warns first.
	 */
	void onEditReport(boolean showSignatureWarning);
}
