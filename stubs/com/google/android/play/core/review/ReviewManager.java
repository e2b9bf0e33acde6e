package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

// Stand-in for Play Core's ReviewManager: answers a review request with a ReviewInfo for the app. There is no Play Store
// to show the review card, so launching the flow shows nothing (it logs that the card would show now); like Play Core it then
// succeeds, for the app's own ReviewInfo.
public class ReviewManager {
    private final String packageName;

    ReviewManager(String packageName) {
        this.packageName = packageName;
    }

    /**
     * This always succeeds here; Play Core's request can fail, as without the Play Store.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(packageName));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (!activity.getPackageName().equals(reviewInfo.packageName)) {
            return Tasks.forException(new IllegalArgumentException("ReviewInfo of " + reviewInfo.packageName + " launched by " + activity.getPackageName()));
        }
        Log.i("ReviewManager", "review card for " + reviewInfo.packageName + " would show over " + activity.getClass().getSimpleName());
        return Tasks.forResult(null);
    }
}
