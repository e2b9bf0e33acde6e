// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services and cannot run here.
// Where the camera looks: the point in the centre of the map view and the zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
