/*
 * Stand-in for Google Play services maps' CameraUpdateFactory (play-services-maps): a Google map
 * needs Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() { }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, Projection.clampZoom(zoom)));
    }

    /**
     * The bounds centred with the greatest zoom that keeps them padding pixels inside each edge.
     * As the real one, it throws when the map's view has no size yet.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(current -> {
            if (current.width == 0 || current.height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): "
                        + "Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            return current.fit(bounds, padding);
        });
    }
}
