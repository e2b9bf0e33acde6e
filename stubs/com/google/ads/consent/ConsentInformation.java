// Stand-in for Google's consent SDK (com.google.ads.consent, consent-library), which asks Google's consent server
// and is not served here. It answers as that server does when it cannot be reached: every request fails (on the
// main thread, after the request returns, as the SDK's network task does), and the user's location stays unknown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class ConsentInformation {
    private static ConsentInformation instance;

    /**
     * The context is ignored here; the SDK keeps the app's context to store the consent it gets.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        final String reason = "Error while connecting to the consent server for " + Arrays.toString(publisherIds)
                + ": no consent server can be reached";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo(reason);
            }
        });
    }

    // no answer came from the consent server, so whether the user is in the EEA is unknown
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
