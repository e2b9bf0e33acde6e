package photomap;

import com.google.android.gms.maps.GoogleMap;

// Once the map is drawn after the camera was fitted to the first markers, the user may zoom in past the fitting's limit again
public class CameraReadyListener implements GoogleMap.OnMapLoadedCallback {
    private final MapFragment fragment;

    public CameraReadyListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapLoaded() {
        fragment.map.resetMinMaxZoomPreference();
    }
}
