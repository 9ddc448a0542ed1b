/*
 * Runs the plug-in end to end under Robolectric in one test method and prints every log line to
 * standard output. It sets Unity's current activity, lists two store products and tries purchases
 * that the billing stub answers unpaid, then feeds three accelerometer readings to the shake
 * counter. It also logs an analytics event, reads remote config after publishing server values,
 * and forces two crashes, catching each. Nothing is asserted: a reader checks the printed output.
 */
package com.norrivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrivex.firebase.Crash;
import com.norrivex.firebase.FirebaseHelp;
import com.norrivex.firebase.RemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

/** The start: plays Unity's part under Robolectric and prints every log line. mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        // Robolectric captures Log calls, including the stubs' "UnityPlayer", "FirebaseAnalytics"
        // and "FirebaseRemoteConfig" lines; this sends them to standard output as they happen.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity stub leaves currentActivity null until it is set, so it is set before any
        // plug-in call.
        UnityPlayer.currentActivity = activity;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager starts with no sensors; getDefaultSensor below finds only
        // the accelerometer added here.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // The store console lists gold and vip; the buyer does not pay.
        BillingClient.addProduct("gold", BillingClient.SkuType.INAPP, "Gold", 990_000, "USD");
        // Prices are in micros, so 4_990_000 is 4.99 USD, which the stub formats with the default
        // locale's currency format.
        BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "VIP", 4_990_000, "USD");
        BillingManager store = BillingManager.getInstance();
        store.init("Shop", "OnBuy", "OnItems", "OnRecover", "gold", "vip", true);
        // BillingClient.setPaying(true) is never called here, so the stub's billing flow answers
        // USER_CANCELED and no purchase is owned afterwards.
        System.out.println("buy(gold): " + store.buy("gold"));
        System.out.println("buy(coins): " + store.buy("coins"));
        store.queryPurchase("inapp");
        store.queryPurchase("subs");

        // Shakes of 3 g, 0.5 g and 3 g over a threshold of 2 g.
        SensorCounter counter = SensorCounter.getCounter(activity, count -> System.out.println("onCountChange: " + count));
        // The readings below are in m/s², taking g as about 9.8: 30 / 9.8 ≈ 3.06 g passes the 2 g
        // threshold, and 5 / 9.8 ≈ 0.51 g does not.
        counter.setDifficulty(2f);
        counter.setVibrate(true);
        counter.start();
        for (float x : new float[] {30f, 5f, 30f}) {
            // 300 ms exceeds the 250 ms that SensorCounterTest requires between counts, so both 3
            // g readings can count.
            Thread.sleep(300);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {x, 0f, 0f}).build());
        }
        // As SensorCounterTest asserts, stop reports a count of 0 through the callback.
        counter.stop();

        FirebaseHelp.init();
        Bundle params = new Bundle();
        params.putInt("level", 3);
        // The analytics stub logs this as "level_start Bundle[{level=3}]".
        FirebaseHelp.logEvent("level_start", params);

        // Published before init so the first fetch succeeds; with nothing published the stub's
        // fetch fails and "onUpdated" is not printed.
        FirebaseRemoteConfig.publish(Collections.singletonMap("coins", "250")); // the server's part
        RemoteConfig.init(() -> System.out.println("onUpdated"));
        // coins reads 250 from the published map; welcome_message is not published, so its value
        // comes from the defaults resource.
        System.out.println("coins: " + RemoteConfig.getLong("coins") + ", welcome_message: "
                + RemoteConfig.getString("welcome_message"));

        Crash.init(true);
        // Both calls throw a RuntimeException, as FirebaseTest asserts; catching each one lets the
        // run reach the second.
        for (Runnable crash : new Runnable[] {Crash::crash, Crash::crash2}) {
            try {
                crash.run();
            } catch (RuntimeException e) {
                System.out.println("crashed: " + e);
            }
        }
    }
}
