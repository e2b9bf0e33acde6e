// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), which needs Google Play
// services and Google's servers and cannot run here. Entry point: gives the sign-in client of an activity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    /**
     * The activity and options are ignored here, unlike Play services, whose client signs in with
     * them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
