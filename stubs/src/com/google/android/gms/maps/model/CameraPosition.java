/*
 * Stand-in for Google Play services maps' CameraPosition (play-services-maps): a Google map needs
 * Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps.model;

/** Where the camera looks (the centre of the view) and its zoom level. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * Unlike the real constructor, this one takes no tilt or bearing and keeps a null target.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
