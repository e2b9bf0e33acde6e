// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), which needs Google Play
// services and Google's servers and cannot run here. Signs in, without a prompt, the local account of this machine
// (the user the app runs as) instead of a Google account; without a local user name the sign-in fails as Google's
// does when the user has to sign in first.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public Task<GoogleSignInAccount> silentSignIn() {
        String user = System.getProperty("user.name");
        if (user == null || user.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(user));
    }
}
