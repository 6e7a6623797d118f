/*
 * Stand-in for Google Play services analytics: sending a hit logs it with the current screen
 * name instead of sending it to a server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", mTrackingId + " " + params + " screen=" + mScreenName);
	}
}
