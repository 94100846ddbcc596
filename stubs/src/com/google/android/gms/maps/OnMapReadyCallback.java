/*
 * Stand-in for Google Play services maps' OnMapReadyCallback (play-services-maps): a Google map
 * needs Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
