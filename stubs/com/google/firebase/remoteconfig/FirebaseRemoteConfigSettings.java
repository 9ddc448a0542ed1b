/* Stand-in for Firebase Remote Config; see FirebaseRemoteConfig. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Unset, this stays 0 here; Firebase defaults to 12 hours.
     */
    private long minimumFetchIntervalInSeconds;

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            settings.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return settings;
        }
    }
}
