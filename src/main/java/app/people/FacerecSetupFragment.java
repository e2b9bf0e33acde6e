/*
 * Consent screen for face recognition. The accept button is usable only while the checkbox is
 * ticked. Accepting stores the permission flag, turns face recognition on, clears the paused state
 * and stored time, and logs an analytics event if analytics is enabled. It then swaps in
 * PeopleConsentFragment, schedules background work and asks the host activity to show its
 * tutorial. onResume logs a screen view under the same analytics rule.
 */
package app.people;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

public class FacerecSetupFragment extends Fragment {


    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.isAnalyticsEnabled(requireContext())) {
            Bundle params = new Bundle();
            params.putString("screen_name", "tab_people_accept");
            params.putString("screen_class", "tab_people_accept");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("screen_view", params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facerec_setup, container, false);

        Button accept = view.findViewById(R.id.peopleAccept);
        // Disabled until the listener below sees the checkbox become checked; unchecking disables
        // it again.
        accept.setEnabled(false);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> accept.setEnabled(isChecked));

        accept.setOnClickListener(v -> {
            // The checked state is tested again here, so a click with the box unchecked does
            // nothing.
            if (checkBox.isChecked()) {
                Context context = requireContext();
                // Locking SettingsActivity.class keeps initPreferences and the edit together with
                // respect to other code locking that class.
                synchronized (SettingsActivity.class) {
                    SettingsActivity.initPreferences(context);
                    SharedPreferences.Editor editor = SettingsActivity.preferences.edit();
                    editor.putBoolean("permissionfacerec", true);
                    editor.apply();
                }
                SettingsActivity.setFaceRecognition(requireContext(), true);
                AppPreferences.setFacerecPaused(requireContext(), false);
                // Resets the stored time to 0 together with unpausing, so both start from a clean
                // state after consent.
                AppPreferences.setFacerecTime(requireContext(), 0L);
                if (AppPreferences.isAnalyticsEnabled(requireContext())) {
                    FirebaseAnalytics.getInstance(requireContext()).logEvent("facerecognition_Accepted", new Bundle());
                }

                FragmentManager ft = getParentFragmentManager();
                // PeopleConsentFragment sends the user back here in its onResume if the permission
                // is missing or paused. Both were just set, so the swap sticks.
                ft.beginTransaction().replace(R.id.container,
                        new PeopleConsentFragment()).commit();

                BackgroundWorkerFacerec.scheduleWork(requireContext(), false);


                // The cast requires the host activity to be a ContentActivity; any other host
                // throws ClassCastException.
                ContentActivity contentActivity = (ContentActivity) requireActivity();
                contentActivity.showTutorial();
            }
        });

        return view;
    }

}
