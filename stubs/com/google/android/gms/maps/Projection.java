// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services and cannot run here.
// What the map view showed when the projection was taken: the camera and the size of the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final double width;
    private final double height;

    Projection(CameraPosition camera, double width, double height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        // the view's half width and half height as shares of the world at this zoom
        double worldSize = GoogleMap.TILE_SIZE * Math.pow(2, camera.zoom);
        double halfX = width / worldSize / 2;
        double halfY = height / worldSize / 2;
        double centerY = GoogleMap.toY(camera.target.latitude);
        double north = GoogleMap.toLatitude(Math.max(0, centerY - halfY));
        double south = GoogleMap.toLatitude(Math.min(1, centerY + halfY));
        double west = -180;
        double east = 180;
        if (halfX < 0.5) {
            west = GoogleMap.wrap(camera.target.longitude - halfX * 360);
            east = GoogleMap.wrap(camera.target.longitude + halfX * 360);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }
}
