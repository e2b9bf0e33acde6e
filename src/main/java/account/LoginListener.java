package account;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.prefs.AppPreferences;

// "Yes" in the sign-in question of the feedback screen: signs in with Google and, when that gives an account,
// remembers that the user is signed in.
public class LoginListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public LoginListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            AppPreferences.setSignedIn(activity.getApplicationContext(), true);
                        }
                    }
                });
    }
}
