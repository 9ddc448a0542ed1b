package com.norrivex.firebase;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

public class Util
{
	private static Activity _activity;

	/**
	 * Gets the current activity that's running
	 * 
	 * @return the activity
	 */
	public static Activity getActivity() {
		// Caches the activity until it is destroyed, then looks up the current one.
		if (_activity == null || _activity.isDestroyed()) {
			try {
				Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
				Field activityField = classtype.getField("currentActivity");
				// The field is static, so the argument passed to get is ignored.
				_activity = (Activity) activityField.get(classtype);
			}
			catch (ClassNotFoundException e) {
				Log.i("Unity", "could not find UnityPlayer class: " + e.getMessage());
			}
			catch (NoSuchFieldException e) {
				Log.i("Unity", "could not find currentActivity field: " + e.getMessage());
			}
			catch (IllegalArgumentException e) {
				Log.i("Unity", "error getting currentActivity: " + e.getMessage());
			}
			catch (IllegalAccessException e) {
				Log.i("Unity", "error getting currentActivity: " + e.getMessage());
			}
		}
		// Null when any lookup above failed; the next call tries again.
		return _activity;
	}
}
