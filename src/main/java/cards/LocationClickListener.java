package cards;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.i0_2;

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
        if (((i0_2) v).getText().toString().startsWith(context.getString(2131886133)) ||
                ((i0_2) v).getText().toString().startsWith(context.getString(2131886128))) {
            if (latitude[0] != 0 && longitude[0] != 0)
                MediaTypeChecker.showLocation(context, latitude[0], longitude[0]);
        }
    }
}
