package app.detection.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velnerex.rallavik.R;

import app.prefs.AppPreferences;

public class DetectionHostFragment extends Fragment {
    @Override
    public void F(Bundle savedInstanceState) {
        Fragment type;
        super.F(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = k();
            BackStackRecord fragmentTransaction = new BackStackRecord(supportFragmentManager);
            if (AppPreferences.needsAcceptance(l())) {
                type = new DetectionAcceptFragment();
            } else if (!AppPreferences.isPackInstalled(l())) {
                type = new DetectionDownloadFragment();
            } else {
                type = new DetectionTabFragment();
            }
            fragmentTransaction.g(R.id.detection_fragment_container, type);
            fragmentTransaction.c();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_host_fragment, container, false);
        return view;
    }
}
