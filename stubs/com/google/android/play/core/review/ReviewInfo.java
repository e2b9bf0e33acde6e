package com.google.android.play.core.review;

// Stand-in for Play Core's ReviewInfo: the permission to launch one review flow, for the app it was requested by.
public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
