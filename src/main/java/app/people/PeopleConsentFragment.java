package app.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.a_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.z_2;
import androidx.lifecycle.d0_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.prefs.AppPreferences;

public class PeopleConsentFragment extends o_2 {
    public FaceDownloadViewModel viewModel;

    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
        viewModel = new d0_2(this).a(FaceDownloadViewModel.class);
    }

    @Override
    public View H(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_progress, container, false);

        CircularProgressBar progressBar = view.findViewById(R.id.peopleProgress);
        TextView progressPercent = view.findViewById(R.id.peopleProgressPercent);
        TextView progressStatus = view.findViewById(R.id.peopleDownloadStatus);
        progressBar.setIndeterminateMode(true);
        progressPercent.setVisibility(View.INVISIBLE);
        progressStatus.setText(R.string.people_processing);

        viewModel.progressLiveData.f(w(), o -> {
            Integer progress = (Integer) o;
            progressBar.setProgressWithAnimation(progress);
            progressPercent.setText(Integer.toString(progress) + "%");
        });
        viewModel.statusLiveData.f(w(), o -> {
            int status = (Integer) o;
            switch (status) {
                case 0: {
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
                case 3: {
                    z_2 ft = q();
                    a_2 transaction = new a_2(ft);
                    transaction.g(R.id.tab_content,
                            new PeopleFragment());
                    transaction.c();
                    break;
                }
            }
        });

        return view;
    }

    @Override
    public void Q() {
        if (AppPreferences.isAnalyticsEnabled(l())) {
            Bundle params = new Bundle();
            params.putString("screen_name", "tab_people_download");
            params.putString("screen_class", "tab_people_download");
            FirebaseAnalytics.getInstance(l()).a("screen_view", params);
        }
        if (!SettingsActivity.isFaceRecPermissionGranted(l()) || AppPreferences.isFacerecPaused(l())) {
            z_2 ft = q();
            a_2 transaction = new a_2(ft);
            transaction.g(R.id.tab_content,
                    new FacerecSetupFragment());
            transaction.c();
        }
        S = true;
    }
}
