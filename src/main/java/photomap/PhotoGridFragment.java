package photomap;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnerex.rallavik.R;

import app.prefs.AppPreferences;

// The places tab without its map: the places of the photos are still being read, or the map is turned off in the settings
public class PhotoGridFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return message(inflater, AppPreferences.isMapAllowed(requireContext()) ? R.string.places_map_off : R.string.places_collecting);
    }

    // the places tab's message in place of the map (also FallbackMapFragment's)
    static TextView message(LayoutInflater inflater, int text) {
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setText(text);
        return message;
    }
}
