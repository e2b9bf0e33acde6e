/*
 * Wraps one MediaItem and a Label as a map clustering item; its position comes from the label's
 * latitude and longitude, and its title and snippet are always null.
 */
package app.gallery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MediaMarker implements ClusterItem {
    public MediaItem media;
    public Label location;

    public MediaMarker(@NonNull MediaItem media, Label loc) {
        this.media = media;
        this.location = loc;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        // Requires location to be non-null; a new LatLng is built on every call.
        return new LatLng(location.latitude, location.longitude);
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getSnippet() {
        return null;
    }
}
