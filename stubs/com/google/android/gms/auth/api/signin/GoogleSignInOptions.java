// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), which needs Google Play
// services and Google's servers and cannot run here. The options of a sign-in: the default one asks for the
// account's id and basic profile.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Holds nothing here; in Play services DEFAULT_SIGN_IN asks for the user's id and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
