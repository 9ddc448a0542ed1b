/*
 * Feeds accelerometer readings to SensorCounter through Robolectric's sensor shadow and checks the
 * counts passed to the callback. A reading under the 2 g threshold does not count, and a second
 * strong reading sent at once does not count. One sent 300 ms later does count, a counted shake
 * leaves the vibrator running, and stop reports 0.
 */
package com.norrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorCounterTest {
    /**
     * Kept as a field so shake can send readings through the manager this test set up.
     */
    private SensorManager sensorManager;

    @Test
    public void countsShakesOverTheThresholdAtMostOnceIn250Ms() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in shake would find no accelerometer.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<Integer> counts = new ArrayList<>();
        SensorCounter counter = SensorCounter.getCounter(activity, counts::add);
        counter.setDifficulty(2f);
        counter.setVibrate(true);
        counter.start();

        shake(15f); // 1.5 g
        assertEquals(Collections.emptyList(), counts);
        shake(30f); // 3 g
        // Sent right after the counted reading, inside 250 ms, so the count stays at 1.
        shake(30f);
        assertEquals(Arrays.asList(1), counts);
        Thread.sleep(300);
        shake(30f);
        assertEquals(Arrays.asList(1, 2), counts);
        // With setVibrate(true), a counted shake starts the vibrator, and the shadow still reports
        // it as running.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        counter.stop();
        // stop sends 0 through the callback after the last count of 2.
        assertEquals(Arrays.asList(1, 2, 0), counts);
    }

    private void shake(float x) {
        // Acceleration is set only on x, so x alone has to meet the threshold.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0f, 0f}).build());
    }
}
