/*
 * Stand-in for Play services tasks: a task that has already completed, successfully or not.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /** Calls the listener on the activity's UI thread. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // On the UI thread this calls the listener before returning; the real task posts it to the
        // main thread.
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
