/*
 * Stand-in for Google Play services maps' UiSettings (play-services-maps): a Google map needs
 * Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps;

/** The map's on-screen controls, kept as state; nothing is drawn. */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() { }

    /**
     * Only stored here, and nothing reads it; the real setting shows or hides the map toolbar.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
