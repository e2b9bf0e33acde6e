/*
 * Hosts the detection screens in a child container and picks the first one. It shows the consent
 * screen while acceptance is needed, then the download screen until the pack is installed, then
 * the detection tab.
 */
package app.detection.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velnerex.rallavik.R;

import app.prefs.AppPreferences;

public class DetectionHostFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Fragment startFragment;
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the child fragment manager restores the child
        // that was showing.
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getChildFragmentManager();
            if (AppPreferences.needsAcceptance(requireContext())) {
                startFragment = new DetectionAcceptFragment();
            } else if (!AppPreferences.isPackInstalled(requireContext())) {
                startFragment = new DetectionDownloadFragment();
            } else {
                startFragment = new DetectionTabFragment();
            }
            supportFragmentManager.beginTransaction().replace(R.id.detection_fragment_container, startFragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_host_fragment, container, false);
    }
}
