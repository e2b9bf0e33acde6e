package com.google.android.play.core.review;

import android.content.Context;

// Stand-in for Play Core's ReviewManagerFactory (in-app review needs the Play Store): makes the review manager of the app.
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getPackageName());
    }
}
