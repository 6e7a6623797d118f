/*
 * Stand-in for the ad client library, which no registry here serves. No ad network is reached,
 * so no ad is ever ready and show() has nothing to show.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
