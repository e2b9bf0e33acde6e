// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), which needs Google Play
// services and Google's servers and cannot run here. A signed-in account, named by its display name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /**
     * Kept but never given out here; the real account returns it from getDisplayName().
     */
    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }
}
