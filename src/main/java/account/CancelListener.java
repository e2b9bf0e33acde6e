package account;

import android.app.Activity;
import android.content.DialogInterface;

// "No" in the sign-in question of the feedback screen: closes the question; the user stays signed out.
public class CancelListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public CancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
