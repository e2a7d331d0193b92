// Stand-in for the Google Play services Task API (com.google.android.gms:play-services-tasks),
// which no registry here serves. A stand-in task is already complete: each listener added to it
// runs on the main looper, as the real ones do. The stand-ins' tasks never fail, so failure
// listeners are kept but never run.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
