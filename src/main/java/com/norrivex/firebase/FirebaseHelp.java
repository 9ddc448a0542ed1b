/*
 * Sends analytics events to Firebase Analytics through one static instance bound to the current
 * activity.
 */
package com.norrivex.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelp
{
	private static FirebaseAnalytics mFirebaseAnalytics;

	public static void init() {
		Log.i("Unity", "FirebaseHelp.init");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(Util.getActivity());
	}

	public static void logEvent(String name, Bundle params) {
		Log.i("Unity", "FirebaseHelp.logEvent!  " + name + " : " + params);
		// Needs init to have run first, as the field stays null until then.
		mFirebaseAnalytics.logEvent(name, params);
	}
}
