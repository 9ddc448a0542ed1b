/*
 * Starts Crashlytics through Fabric on the activity from Util.getActivity and forces test crashes;
 * init must run first, as both crash methods use the Crashlytics instance it registers.
 */
package com.norrivex.firebase;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Crash
{
    private static String tag = "CrashTest";

    public static void init(boolean debuggable) {
        Log.i(tag, " Fabric crash Init !!!!!!!!!!!!!!!!!!!!!!!!");
        Fabric.with(new Fabric.Builder(Util.getActivity()).kits(new Crashlytics()).debuggable(debuggable).build());
    }

    public static void crash()
    {
        Log.i(tag, "Crash !!!!!!!!!!!!!!!!!!!!!!!!");
        Crashlytics.getInstance().crash();
    }
    
    public static void crash2()
    {
        Log.i(tag, "Crash2 !!!!!!!!!!!!!!!!!!!!!!!!");
        Util.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crashlytics.getInstance().crash();
            }
        });
        // Runs at once on the calling thread, so it can end the process before the queued
        // UI-thread crash runs.
        Crashlytics.getInstance().crash();
    }
}
