/*
 * Progress screen shown while the face asset pack is fetched. It observes FaceDownloadViewModel
 * and maps each status code to a progress bar mode and a status text, showing the download percent
 * only while downloading. Status 3 replaces this screen with PeopleFragment. onResume logs a
 * screen view when analytics is enabled and returns to FacerecSetupFragment whenever permission is
 * not granted or face recognition is paused.
 */
package app.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.prefs.AppPreferences;

public class PeopleConsentFragment extends Fragment {
    public FaceDownloadViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model's worker thread and pack listener live until
        // this fragment is finally destroyed, for example after it is replaced.
        viewModel = new ViewModelProvider(this).get(FaceDownloadViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_progress, container, false);

        CircularProgressBar progressBar = view.findViewById(R.id.peopleProgress);
        TextView progressPercent = view.findViewById(R.id.peopleProgressPercent);
        TextView progressStatus = view.findViewById(R.id.peopleDownloadStatus);
        // Starts in the same state as status 0, before LiveData delivers its first value.
        progressBar.setIndeterminateMode(true);
        progressPercent.setVisibility(View.INVISIBLE);
        progressStatus.setText(R.string.people_processing);

        // Observers follow the view lifecycle and receive the current value at once, so the
        // percent text begins at "0%".
        viewModel.progressLiveData.observe(getViewLifecycleOwner(), o -> {
            Integer progress = o;
            progressBar.setProgressWithAnimation(progress);
            progressPercent.setText(Integer.toString(progress) + "%");
        });
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), o -> {
            int status = o;
            // Codes other than 0 to 3 leave the view unchanged.
            switch (status) {
                case 0: {
                    // The indeterminate mode is switched only when it differs from the target
                    // state.
                    if (!progressBar.getIndeterminateMode()) progressBar.setIndeterminateMode(true);
                    progressPercent.setVisibility(View.INVISIBLE);
                    progressStatus.setText(R.string.people_processing);
                    break;
                }
                case 1: {
                    if (progressBar.getIndeterminateMode()) progressBar.setIndeterminateMode(false);
                    progressPercent.setVisibility(View.VISIBLE);
                    progressStatus.setText(R.string.people_downloading);
                    break;
                }
                case 2: {
                    if (!progressBar.getIndeterminateMode()) progressBar.setIndeterminateMode(true);
                    progressPercent.setVisibility(View.INVISIBLE);
                    progressStatus.setText(R.string.people_waiting);
                    break;
                }
                // Status 3 means the pack and model are ready, so the people list takes over the
                // container.
                case 3: {
                    FragmentManager ft = getParentFragmentManager();
                    ft.beginTransaction().replace(R.id.container,
                            new PeopleFragment()).commit();
                    break;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.isAnalyticsEnabled(requireContext())) {
            Bundle params = new Bundle();
            params.putString("screen_name", "tab_people_download");
            params.putString("screen_class", "tab_people_download");
            FirebaseAnalytics.getInstance(requireContext()).logEvent("screen_view", params);
        }
        // This check runs on every resume. After acceptance, FacerecSetupFragment sets the
        // permission and clears the paused state before swapping in this fragment, so it does not
        // bounce back.
        if (!SettingsActivity.isFaceRecPermissionGranted(requireContext()) || AppPreferences.isFacerecPaused(requireContext())) {
            FragmentManager ft = getParentFragmentManager();
            ft.beginTransaction().replace(R.id.container,
                    new FacerecSetupFragment()).commit();
        }
    }
}
