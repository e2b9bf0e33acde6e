package cards;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnerex.rallavik.R;

import util.MediaTypeChecker;

public class LocationClickListener implements AdapterView.OnItemClickListener {
    public final float[] latitude;
    public final float[] longitude;
    public final Context context;

    public LocationClickListener(Context c, float[] lat, float[] lon) {
        context = c;
        latitude = lat;
        longitude = lon;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int i, long id) {
        // check if the clicked list item is the coordinates list item or the address list item and show the location
        if (((TextView) v).getText().toString().startsWith(context.getString(R.string.info_coordinates)) ||
                ((TextView) v).getText().toString().startsWith(context.getString(R.string.info_address))) {
            if (latitude[0] != 0 && longitude[0] != 0)
                MediaTypeChecker.showOnMap(context, latitude[0], longitude[0]);
        }
    }
}
