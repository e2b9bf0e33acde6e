package com.google.android.play.core.tasks;

// Stand-in for Play Core's OnFailureListener: told the exception of a Task that has failed.
public interface OnFailureListener {
    void onFailure(Exception e);
}
