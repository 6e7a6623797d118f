package com.km.photoplasticsurgery;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics tracker that both screens send their views to.
 */
public class ApplicationController extends Application {

	/** Placeholder property id: the analytics stand-in sends nowhere. */
	private static final String TRACKING_ID = "UA-00000000-0";

	private Tracker mTracker;

	/** The app's tracker, made on first use. */
	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
