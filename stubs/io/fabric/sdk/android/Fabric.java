/*
 * Stand-in for Fabric, the crash-reporting service's SDK, which can't be had here: with(fabric) starts the
 * kits it was built with, and getKit finds a started kit by its class.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric started;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        started = fabric;
        return fabric;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        // Gives null before with() here; the real Fabric throws when not yet started.
        for (Kit kit : started != null ? started.kits : new Kit[0]) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
