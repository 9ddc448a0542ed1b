/*
 * Stand-in for Crashlytics, the crash-reporting service's kit, which can't be had here: getInstance gives
 * the kit that Fabric.with started, and crash() forces a crash by throwing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public void crash() {
        throw new RuntimeException("Crashlytics: forced crash");
    }
}
