// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf): logs how long
// the trace ran through android.util.Log and does nothing else.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private static final String TAG = "FirebasePerformance";
    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d(TAG, name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
