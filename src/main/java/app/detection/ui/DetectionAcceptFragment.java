/*
 * Shows the consent screen for detection. The agree button stays disabled until the checkbox is
 * ticked. A click then turns on text recognition and object detection in settings and resets the
 * stored detection and text recognition times to zero. It also logs an acceptance event, swaps
 * this fragment for the download screen in the shared container, schedules both background workers
 * and asks the hosting ContentActivity to show its tutorial.
 */
package app.detection.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;

import app.prefs.AppPreferences;

public class DetectionAcceptFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged only when analytics is enabled in AppPreferences. The
        // acceptance event in the click handler is logged without this check.
        if (AppPreferences.isAnalyticsEnabled(requireContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "tab_object_accept");
            bundle.putString("screen_class", "tab_object_accept");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("screen_view", bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.object_privacy_popup, container, false);
        Button button = view.findViewById(R.id.agreebutton);
        // Disabled at inflation so the user cannot agree before ticking the box. The checkbox
        // listener below then keeps the button's enabled state equal to the checked state.
        button.setEnabled(false);
        CheckBox checkBox = view.findViewById(R.id.read);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                button.setEnabled(isChecked);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click path repeats the checkbox test, so nothing below runs unless the box
                // is checked at the moment of the click.
                if (checkBox.isChecked()) {
                    // Calls getPreferences before reading the static SettingsActivity.preferences
                    // field. The class lock is held across both steps so that other code
                    // synchronizing on SettingsActivity sees them as one step.
                    synchronized (SettingsActivity.class) {
                        SettingsActivity.getPreferences(DetectionAcceptFragment.this.requireContext());
                        SharedPreferences.Editor editor = SettingsActivity.preferences.edit();
                        editor.putBoolean("textrecognition", true);
                        editor.apply();
                    }
                    SettingsActivity.setObjectDetection(DetectionAcceptFragment.this.requireContext(), true);
                    // Same pattern for AppPreferences: init is called before its static
                    // preferences field is edited, under the AppPreferences class lock, and the
                    // flag under this fixed key is written as false.
                    synchronized (AppPreferences.class) {
                        AppPreferences.init(DetectionAcceptFragment.this.requireContext());
                        SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                        editor.putBoolean("ap49gadfwergzqrwergawgfjkoiasdc", false);
                        editor.apply();
                    }
                    // Both stored times are reset to 0 as part of acceptance, before any worker is
                    // scheduled below.
                    AppPreferences.setDetectionTime(DetectionAcceptFragment.this.requireContext(), 0L);
                    AppPreferences.setTextrecTime(DetectionAcceptFragment.this.requireContext(), 0L);
                    FirebaseAnalytics.getInstance(DetectionAcceptFragment.this.requireContext()).logEvent("detection_Accepted", new Bundle());
                    FragmentManager supportFragmentManager = DetectionAcceptFragment.this.getParentFragmentManager();
                    // Replaces this fragment in the parent's detection_fragment_container with the
                    // download screen. Because commit is asynchronous, this fragment is still
                    // attached for the requireContext and requireActivity calls that follow.
                    supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, new DetectionDownloadFragment()).commit();
                    BackgroundWorkerTextrec.scheduleWork(DetectionAcceptFragment.this.requireContext(), false);
                    BackgroundWorkerObjectDetection.scheduleWork(DetectionAcceptFragment.this.requireContext(), false);
                    ((ContentActivity) DetectionAcceptFragment.this.requireActivity()).showTutorial();
                }
            }
        });
        return view;
    }
}
