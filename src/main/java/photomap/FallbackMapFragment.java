package photomap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velnerex.rallavik.R;

// The places tab while no photo has a place (AppPreferences.getEnoughPositions): the map would stay empty
public class FallbackMapFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return PhotoGridFragment.message(inflater, R.string.places_none);
    }
}
