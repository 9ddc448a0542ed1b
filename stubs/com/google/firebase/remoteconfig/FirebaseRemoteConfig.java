/*
 * Stand-in for Firebase Remote Config, whose server can't be had here. The server's part is publish(values),
 * called by the example or a test; until it is called, or after publish(null), a fetch fails. Defaults come
 * from an XML resource (defaultsMap of entry with key and value). The stand-in's server sets no fetch limit.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;
    private static Map<String, String> published;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The server's part: the values that the next fetches get; null when the server can't be reached. */
    public static void publish(Map<String, String> values) {
        published = values;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Only logs the interval; nothing here limits fetches.
        Log.i(TAG, "minimum fetch interval: " + settings.getMinimumFetchIntervalInSeconds() + " s");
    }

    public void setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    defaults.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "could not read the defaults", e);
        } finally {
            parser.close();
        }
    }

    /** Fetches what the server has published and activates it. */
    public Task<Boolean> fetchAndActivate() {
        if (published == null) {
            return new Task<>(false);
        }
        active.clear();
        active.putAll(published);
        // True on every successful fetch here; the real task gives false when nothing new was
        // activated.
        return new Task<>(true);
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here; the real client also accepts 1, t, yes, y and
        // on.
        return Boolean.parseBoolean(getString(key));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
