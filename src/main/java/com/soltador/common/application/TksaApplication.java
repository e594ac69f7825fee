package com.soltador.common.application;

import android.app.Application;
import android.os.Bundle;

import com.soltador.common.analytics.AnalyticsHelper;
import com.soltador.objects.CommonReport;
import com.soltador.objects.Machine;
import com.soltador.opengllib.spatial.Node;

/**
 * Application that holds the ongoing measurement and the cached machine in memory.
 */
public abstract class TksaApplication extends Application {

	private CommonReport mOngoingMeasurement;
	private Machine mMachine;
	private Bundle mMeasurementState;
	private AnalyticsHelper mAnalyticsHelper;

	public CommonReport getOngoingMeasurement() {
		return mOngoingMeasurement;
	}

	/**
	 * Clearing the ongoing measurement (null) also removes the resume shortcut and its saved state.
	 */
	public void setMeasurement(CommonReport report) {
		mOngoingMeasurement = report;
		if (report == null) {
			mMeasurementState = null;
			removeResumeShortcut();
		}
	}

	/**
	 * @return the state the measure screen saved when it was left, handed back on resume, or null
	 */
	public Bundle getMeasurementState() {
		return mMeasurementState;
	}

	public void setMeasurementState(Bundle state) {
		mMeasurementState = state;
	}

	public Machine getMachine() {
		return mMachine;
	}

	public void setMachine(Machine machine) {
		mMachine = machine;
	}

	public AnalyticsHelper getAnalyticsHelper() {
		if (mAnalyticsHelper == null) {
			mAnalyticsHelper = new AnalyticsHelper(this);
		}
		return mAnalyticsHelper;
	}

	public abstract void addResumeShortcut();

	protected abstract void removeResumeShortcut();

	protected abstract void onSceneLoaded(Node model);
}
