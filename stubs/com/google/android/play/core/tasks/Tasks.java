package com.google.android.play.core.tasks;

// Stand-in for Play Core's Tasks: makes the ended tasks the other stand-ins (review, asset packs) answer with.
// Play Core makes them internally; the names are those of Google Play services' Tasks.
public final class Tasks {
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result, null);
    }

    public static <ResultT> Task<ResultT> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
