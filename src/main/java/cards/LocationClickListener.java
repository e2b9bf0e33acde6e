/*
 * Opens the stored location on a map when the tapped row of the info list is the coordinates row
 * or the address row.
 */
package cards;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnerex.rallavik.R;

import util.MediaTypeChecker;

public class LocationClickListener implements AdapterView.OnItemClickListener {
    /**
     * Only index 0 is read, and only at tap time, so a value written there after construction is
     * still used.
     */
    public final float[] latitude;
    public final float[] longitude;
    public final Context context;

    public LocationClickListener(Context context, float[] latitude, float[] longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // check if the clicked list item is the coordinates list item or the address list item and show the location
        if (((TextView) view).getText().toString().startsWith(context.getString(R.string.info_coordinates)) ||
                ((TextView) view).getText().toString().startsWith(context.getString(R.string.info_address))) {
            // A zero in either coordinate counts as no location, and then the tap does nothing.
            if (latitude[0] != 0 && longitude[0] != 0)
                MediaTypeChecker.showOnMap(context, latitude[0], longitude[0]);
        }
    }
}
