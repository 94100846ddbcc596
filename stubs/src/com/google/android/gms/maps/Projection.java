/*
 * Stand-in for Google Play services maps' Projection (play-services-maps): a Google map needs
 * Google Play services, a host these machines lack, so the maps classes that the app and
 * android-maps-utils call are plain stand-ins; written from those callers.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels against places for one camera and view size (a snapshot, as the real one), in the
 * web Mercator projection of Google maps: at zoom z the world is 256 dp * 2^z wide.
 */
public final class Projection {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    final CameraPosition camera;
    final int width;
    final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }

    public Point toScreenLocation(LatLng location) {
        double scale = worldSize(camera.zoom);
        return new Point((int) Math.round((x(location) - x(camera.target)) * scale + width / 2.0),
                (int) Math.round((y(location) - y(camera.target)) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(camera.zoom);
        double x = x(camera.target) + (point.x - width / 2.0) / scale;
        double y = y(camera.target) + (point.y - height / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    /** The camera that shows the bounds centred, padding pixels inside each edge. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = x(bounds.southwest);
        double east = x(bounds.northeast);
        double north = y(bounds.northeast);
        double south = y(bounds.southwest);
        double spanX = Math.max(east - west, 1e-12);
        double spanY = Math.max(south - north, 1e-12);
        double zoomX = log2(Math.max(1, width - 2 * padding) / (spanX * 256 * density));
        double zoomY = log2(Math.max(1, height - 2 * padding) / (spanY * 256 * density));
        double centreY = (north + south) / 2;
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centreY)))),
                (west + east) / 2 * 360.0 - 180.0);
        return new CameraPosition(centre, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private double worldSize(float zoom) {
        return 256 * density * Math.pow(2, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Position across the world, 0 to 1 from the 180th meridian eastwards. */
    private static double x(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    /** Position down the world, 0 to 1 from the north. */
    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
