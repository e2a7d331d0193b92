// Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks): makes the completed
// tasks that the other stand-ins hand back.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
