/*
 * Shows a feedback form whose send button turns the checked radio button into an analytics event
 * name and logs the typed message under that name. Before logging, it reads a send counter from
 * the shared AppPreferences store, requires the user to be signed in (offering a login dialog
 * otherwise) and refuses once the counter reaches 10. A successful send increments the counter,
 * shows a confirmation toast and closes the screen. Menu items go to ContentActivity, up
 * navigation acts as back, and start and finish play a slide animation.
 */
package com.velnerex.rallavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.prefs.AppPreferences;
import account.CancelListener;
import account.LoginListener;
import base.HostActivity;
import theme.ThemeHelper;

public class FeedbackActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_feedback);
        // getSupportActionBar is used without a null check, so the layout or theme must provide an
        // action bar or these three calls throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.feedback_title));

        findViewById(R.id.sendFeedbackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback event name: if no radio button is checked, getCheckedRadioButtonId
                // returns -1, no case matches and "justMessage" is kept.
                String topic = "justMessage";
                switch(((RadioGroup)findViewById(R.id.feedbackDropdown)).getCheckedRadioButtonId()) {
                    case R.id.radio_photosphere:
                        topic = "photoSphere";
                        break;
                    case R.id.radio_backup:
                        topic = "backupToPC";
                        break;
                    case R.id.radio_reducesize:
                        topic = "reduceAppSize";
                        break;
                    case R.id.radio_darkmode:
                        topic = "addDarkmode";
                        break;
                    case R.id.radio_fixbugs:
                        topic = "fixBugs";
                        break;
                    case R.id.radio_justmessage:
                        topic = "justMessage";
                        break;
                    case R.id.radio_moreOrderOptions:
                        topic = "addOrderOptions";
                        break;
                    case R.id.radio_mapSorting:
                        topic = "addMapSorting";
                        break;
                    case R.id.radio_deviceSupport:
                        topic = "deviceSupport";
                        break;
                }
                String message = ((EditText)findViewById(R.id.feedbackMessage)).getText().toString();
                FeedbackActivity activity = FeedbackActivity.this;
                // number of feedbacks already sent
                int feedbackCount;
                // The read and the later write both lock AppPreferences.class and call init before
                // touching preferences; a missing key counts as 0 sends.
                synchronized (AppPreferences.class) {
                    AppPreferences.init(activity.getApplicationContext());
                    feedbackCount = AppPreferences.preferences.getInt("drfj92183rj3223ikgjn239g2f2fr213", 0);
                }

                // The sign-in check runs before the limit check, so a signed-out user with a count
                // of 10 still gets the login dialog rather than the limit toast.
                if (!AppPreferences.isSignedIn(activity.getApplicationContext())) {
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog));
                    // The dialog cannot be dismissed by tapping outside it, so the user must pick
                    // LoginListener or CancelListener; either way nothing is logged and the
                    // counter is unchanged.
                    alertDialogBuilder.setCancelable(false)
                            .setMessage(activity.getString(R.string.newAccount_googleLogin_cloudAuthHint));

                    alertDialogBuilder.setTitle(R.string.googleSignIn_title)
                            .setPositiveButton(activity.getString(R.string.yes), new LoginListener(activity))
                            .setNegativeButton(activity.getString(R.string.no), new CancelListener(activity));

                    alertDialogBuilder.show();
                    return;
                }

                // Counts 0 to 9 may send; after the tenth send the stored value is 10 and every
                // later tap stops here. The toast text joins two string resources around a literal
                // " 10 ", so changing the limit means changing both places.
                if (feedbackCount >= 10) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.feedback_limitWarning1)+" 10 "+activity.getString(R.string.feedback_limitWarning2), Toast.LENGTH_LONG).show();

                    return;
                }

                Bundle bundle = new Bundle();
                // The message travels as the "feedbackMessage" parameter, while the chosen topic
                // becomes the event name itself.
                bundle.putString("feedbackMessage", message);

                FirebaseAnalytics.getInstance(activity).logEvent(topic, bundle);

                // Stores the value read above plus one; apply writes to disk asynchronously.
                synchronized (AppPreferences.class) {
                    AppPreferences.init(activity.getApplicationContext());
                    SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                    editor.putInt("drfj92183rj3223ikgjn239g2f2fr213", feedbackCount + 1);
                    editor.apply();
                }
                Toast.makeText(activity.getBaseContext(), activity.getString(R.string.feedback_successSent), Toast.LENGTH_LONG).show();

                // Finishing makes onPause see isFinishing() as true, so the exit animation runs.
                activity.finish();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id goes to ContentActivity.handleMenuItem first, and the superclass still
        // receives the item afterwards.
        ContentActivity.handleMenuItem(this, item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit animation applies only when the screen is closing, not when another activity
        // merely covers it.
        if (isFinishing())
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same animation pair is set on every start, including returns from other screens.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public static final int DEFAULT_VALUE = 0;

}
