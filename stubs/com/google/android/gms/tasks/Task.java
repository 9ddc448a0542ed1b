/*
 * Stand-in for Play services tasks: a task that has already completed, successfully with a result or not.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** Calls the listener on the activity's UI thread. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }
}
