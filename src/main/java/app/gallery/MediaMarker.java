package app.gallery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public class MediaMarker implements w9.b_2 {
    public MediaItem media;
    public Label location;

    public MediaMarker(@NonNull MediaItem media, Label loc) {
        this.media = media;
        this.location = loc;
    }

    @NonNull
    @Override
    public LatLng h() {
        return new LatLng(location.c, location.b);
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public String m() {
        return null;
    }
}
