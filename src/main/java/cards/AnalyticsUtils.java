package cards;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Place-name search: finds a place and the area around it.
public class AnalyticsUtils {
    public static List<Address> findAddresses(Context context, String place) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocationName(place, 1);
            return addresses != null ? addresses : Collections.<Address>emptyList();
        } catch (IOException | IllegalArgumentException e) {
            return Collections.emptyList();
        }
    }

    // half the side of the searched square in degrees: a street, a town, a region or a country
    public static float getExtent(Address address) {
        if (address.getThoroughfare() != null) {
            return 0.01f;
        } else if (address.getLocality() != null) {
            return 0.1f;
        } else if (address.getAdminArea() != null) {
            return 1f;
        }
        return 5f;
    }

    // minimum latitude, minimum longitude, maximum latitude, maximum longitude
    public static List<Float> getBoundingBox(float latitude, float longitude, float extent) {
        return Arrays.asList(latitude - extent, longitude - extent, latitude + extent, longitude + extent);
    }
}
