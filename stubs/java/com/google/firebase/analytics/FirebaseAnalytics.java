// Stand-in for Firebase Analytics (not available here): getInstance and logEvent only; the events
// are recorded locally in memory and never sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics sInstance;

	private final List<Pair<String, Bundle>> mEvents = new ArrayList<Pair<String, Bundle>>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	public void logEvent(String name, Bundle params) {
		synchronized (mEvents) {
			mEvents.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
		}
	}
}
