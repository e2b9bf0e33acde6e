package photomap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velnerex.rallavik.R;
import com.velnerex.rallavik.SettingsActivity;
import app.prefs.AppPreferences;

public class MapHostFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

            Fragment fragment;
            if(AppPreferences.isMapAllowed(getContext()) && SettingsActivity.isMapEnabled(getContext())) {
                fragment = AppPreferences.getEnoughPositions(getContext())
                        ? new MapFragment() : new FallbackMapFragment();
            } else{
                fragment = new PhotoGridFragment();
            }
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_host, container, false);
    }
}
