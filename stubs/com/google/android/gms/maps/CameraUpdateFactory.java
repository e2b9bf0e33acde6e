// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services and cannot run here.
// Makes camera moves. newLatLngBounds centres the bounds and takes the largest zoom at which they fit into the map view,
// less the padding on each side; like the SDK it fails while the map view has no size yet.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                if (map.view.getWidth() == 0 || map.view.getHeight() == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double west = bounds.southwest.longitude;
                double east = bounds.northeast.longitude;
                if (east < west) {
                    east += 360;
                }
                double north = GoogleMap.toY(bounds.northeast.latitude);
                double south = GoogleMap.toY(bounds.southwest.latitude);
                LatLng center = new LatLng(GoogleMap.toLatitude((north + south) / 2), GoogleMap.wrap((west + east) / 2));

                // the share of the world's width and height the bounds cover, and the room for them in dp
                double spanX = (east - west) / 360;
                double spanY = south - north;
                float density = map.view.getResources().getDisplayMetrics().density;
                double width = (map.view.getWidth() - map.paddingLeft - map.paddingRight - 2 * padding) / density;
                double height = (map.view.getHeight() - map.paddingTop - map.paddingBottom - 2 * padding) / density;
                double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE, spanY > 0 ? height / spanY : Double.MAX_VALUE);
                float zoom = (float) (Math.log(scale / GoogleMap.TILE_SIZE) / Math.log(2));
                return new CameraPosition(center, zoom);
            }
        });
    }
}
