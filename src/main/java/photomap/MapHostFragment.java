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

    // chosen each time the tab is shown: the tab is made at the start, before the places are read or the map is switched on
    @Override
    public void onResume() {
        super.onResume();
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment shown = childFragmentManager.findFragmentById(R.id.fragment);

        Fragment fragment;
        if(AppPreferences.isMapAllowed(getContext()) && SettingsActivity.isMapEnabled(getContext())) {
            fragment = AppPreferences.getEnoughPositions(getContext())
                    ? new MapFragment() : new FallbackMapFragment();
        } else{
            fragment = new PhotoGridFragment();
        }
        // the map is kept; a message is made anew, as what it says may have changed
        if (!(shown instanceof MapFragment && fragment instanceof MapFragment)) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_host, container, false);
    }
}
