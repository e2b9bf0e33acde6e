package app.people;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.a_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.z_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;

import app.prefs.AppPreferences;

public class FacerecSetupFragment extends o_2 {


    @Override
    public void Q() {
        S = true;
        if (AppPreferences.isAnalyticsEnabled(l())) {
            Bundle params = new Bundle();
            params.putString("screen_name", "tab_people_accept");
            params.putString("screen_class", "tab_people_accept");
            FirebaseAnalytics.getInstance(l()).a("screen_view", params);
        }
    }

    @Override
    public void F(Bundle savedInstanceState) {
        super.F(savedInstanceState);
    }

    @Override
    public View H(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facerec_setup, container, false);

        Button accept = view.findViewById(R.id.peopleAccept);
        accept.setEnabled(false);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> accept.setEnabled(isChecked));

        accept.setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                Context context = l();
                synchronized (SettingsActivity.class) {
                    SettingsActivity.initPreferences(context);
                    SharedPreferences.Editor editor = SettingsActivity.preferences.edit();
                    editor.putBoolean("permissionfacerec", true);
                    editor.apply();
                }
                SettingsActivity.setFaceRecognition(l(), true);
                AppPreferences.setFaceRecReset(l(), false);
                AppPreferences.setFacerecTime(l(), 0L);
                FirebaseAnalytics.getInstance(l()).a("facerecognition_Accepted", new Bundle());

                z_2 ft = q();
                a_2 transaction = new a_2(ft);
                transaction.g(R.id.tab_content,
                        new PeopleConsentFragment());
                transaction.c();

                BackgroundWorkerFacerec.scheduleWork(l(), false);


                ContentActivity contentActivity = (ContentActivity) i();
                contentActivity.showTutorial();
            }
        });

        return view;
    }

}
