/*
 * Checks the plug-in's Firebase wrappers against the stubs. FirebaseHelp.logEvent must reach the
 * analytics stub's log. RemoteConfig must give published values, fall back to defaults, and call
 * its listener once per successful fetch but not after a failed one. Both Crash methods must
 * throw. setUp gives UnityPlayer a fresh activity before each test.
 */
package com.norrivex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    /**
     * Counts listener calls; JUnit creates a new FirebaseTest for each test method, so it starts
     * at 0 in every test.
     */
    private int updates;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void logEventReachesAnalytics() {
        FirebaseHelp.init();
        Bundle params = new Bundle();
        params.putString("item", "sword");
        FirebaseHelp.logEvent("equip", params);
        // The analytics stub logs the event name and Bundle.toString() joined by a space.
        assertEquals("equip Bundle[{item=sword}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        FirebaseHelp.logEvent("start", null);
        // A null Bundle is passed through and logged as "null".
        assertEquals("start null", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);
    }

    @Test
    public void remoteConfigGivesPublishedValuesThenDefaults() {
        Map<String, String> values = new HashMap<>();
        values.put("coins", "250");
        values.put("sale", "true");
        values.put("ratio", "0.5");
        FirebaseRemoteConfig.publish(values);
        RemoteConfig.init(() -> updates++);
        // The Task stub runs the listener with runOnUiThread, which runs it at once on the main
        // thread, so updates is already 1 when init returns.
        assertEquals(1, updates);
        assertEquals(250, RemoteConfig.getLong("coins"));
        assertTrue(RemoteConfig.getBoolean("sale"));
        assertEquals(0.5, RemoteConfig.getDouble("ratio"), 0);
        assertEquals("Welcome", RemoteConfig.getString("welcome_message"));
        // lives is not published; the stub gives 0 whenever the value doesn't parse as a long,
        // including the "" it returns for a key it doesn't know.
        assertEquals(0, RemoteConfig.getLong("lives"));

        FirebaseRemoteConfig.publish(Collections.singletonMap("coins", "300"));
        // The new fetch replaces the active values with the newly published map and calls the same
        // listener again, so updates reaches 2 and coins reads 300.
        RemoteConfig.fetchAndActivate();
        assertEquals(2, updates);
        assertEquals(300, RemoteConfig.getLong("coins"));
    }

    @Test
    public void aFailedFetchDoesNotCallTheListener() {
        // With null published, the stub's fetchAndActivate returns an unsuccessful Task.
        FirebaseRemoteConfig.publish(null);
        RemoteConfig.init(() -> updates++);
        assertEquals(0, updates);
    }

    @Test
    public void crashThrowsTheForcedCrash() {
        Crash.init(true);
        assertThrows(RuntimeException.class, Crash::crash);
        assertThrows(RuntimeException.class, Crash::crash2);
    }
}
