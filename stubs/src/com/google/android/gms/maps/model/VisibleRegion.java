/*
 * Stand-in for Google Play services maps' VisibleRegion (play-services-maps): a Google map needs
 * Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps.model;

/** What the map's view shows. */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    /**
     * Holds only the bounds; the real one also holds the four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
