package com.soltador.common.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics of the machine library: the milestone of eleven machines or QR codes in it.
 */
public class MachineApi {

	private static final int MILESTONE = 11;

	private final Context mContext;

	public MachineApi(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @return true when the count reached the milestone and the event was sent
	 */
	public boolean createdQrCode(int count) {
		return sendMilestone("library_qr_codes_milestone", count);
	}

	public boolean createdMachine(int count) {
		return sendMilestone("library_machines_milestone", count);
	}

	private boolean sendMilestone(String event, int count) {
		if (count < MILESTONE) {
			return false;
		}
		Bundle params = new Bundle();
		params.putString("count", "" + count);
		FirebaseAnalytics.getInstance(mContext).logEvent(event, params);
		return true;
	}
}
