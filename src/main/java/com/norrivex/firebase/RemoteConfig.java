/*
 * Loads Firebase Remote Config values into one shared static instance and hands typed lookups to
 * callers. init stores the update callback, sets the fetch interval and XML defaults, then starts
 * a fetch; the callback fires only when that fetch succeeds. Getters read whatever set is active,
 * so they need init first.
 */
package com.norrivex.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.unity.R;

public class RemoteConfig
{
    private static String tag = "RemoteConfig";
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static IUpdated listener;

    public static void init(IUpdated cb)
    {
        Log.i(tag, " RemoteConfig Init!");
        listener = cb;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)  //1hour
            .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Until a fetch is activated, each getter returns the value from this XML file for its
        // key.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults); //default

        fetchAndActivate();
    }

    public static void fetchAndActivate()
    {
        Log.i(tag, " fetchAndActivate");
        // Tying the listener to the activity drops it if that activity stops before the task ends.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(Util.getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task)
            {
                if (task.isSuccessful()) {
                    // Success here means the fetch finished, even when no new values were
                    // activated.
                    if(listener != null)
                        listener.onUpdated();

                    Log.i(tag, " fetch success!");
                } else {
                    Log.i(tag, " fetch fail!");
                }
                updatedMessage();
            }
        });
    }

    private static void updatedMessage()
    {
    }

    public static String getString(String name)
    {
        return mFirebaseRemoteConfig.getString(name);
    }

    public static boolean getBoolean(String name)
    {
        return mFirebaseRemoteConfig.getBoolean(name);
    }
    public static double getDouble(String name)
    {
        return mFirebaseRemoteConfig.getDouble(name);
    }
    public static long getLong(String name)
    {
        return mFirebaseRemoteConfig.getLong(name);
    }

    public interface IUpdated
    {
        void onUpdated();
    }
}
