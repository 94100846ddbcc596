/*
 * Stand-in for interactive-info-window's InfoWindowManager (com.appolica:interactive-info-window),
 * not served by any registry; written from the app's callers (MapFragmentTab,
 * WatchmanClusterRender) and wired up by the stand-in MapInfoWindowFragment.
 */
package com.appolica.interactiveinfowindow;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shows one InfoWindow at a time: its fragment goes into a container laid over the map, kept
 * above the window's marker while the camera moves. A map click hides it, and so does a drag of
 * the map unless hide-on-fling is off.
 */
public class InfoWindowManager {

    private GoogleMap map;
    private ViewGroup container;
    private FragmentManager fragmentManager;
    private InfoWindow current;
    private boolean hideOnFling = true;
    private GoogleMap.OnMapClickListener onMapClickListener;
    private GoogleMap.OnCameraMoveStartedListener onCameraMoveStartedListener;

    /**
     * Called by MapInfoWindowFragment with the view that holds the windows (it needs an id) and
     * the fragment manager that adds the window fragments to it.
     */
    public void onParentViewCreated(ViewGroup container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
        container.setVisibility(View.GONE);
        container.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updatePosition());
    }

    /** Called by MapInfoWindowFragment once its map is ready. */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(latLng -> {
            if (current != null) {
                hide(current);
            }
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(latLng);
            }
        });
        map.setOnCameraMoveStartedListener(reason -> {
            if (hideOnFling && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && current != null) {
                hide(current);
            }
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(reason);
            }
        });
        map.setOnCameraMoveListener(this::updatePosition);
    }

    public void setHideOnFling(boolean hideOnFling) {
        this.hideOnFling = hideOnFling;
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
        this.onCameraMoveStartedListener = listener;
    }

    /**
     * Hides the window when a window of the same kind for the same marker is shown, otherwise
     * shows it in place of the current one.
     */
    public void toggle(InfoWindow infoWindow, boolean animated) {
        if (isShowing(infoWindow)) {
            hide(infoWindow);
        } else {
            show(infoWindow, animated);
        }
    }

    public void show(InfoWindow infoWindow, boolean animated) {
        if (container == null || fragmentManager == null) {
            return;
        }
        current = infoWindow;
        fragmentManager.beginTransaction()
                .replace(container.getId(), infoWindow.getWindowFragment())
                .commitAllowingStateLoss();
        container.setVisibility(View.VISIBLE);
        if (animated) {
            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(200);
        }
        updatePosition();
    }

    /** Hides the window if it (or a window of the same kind for the same marker) is the one shown. */
    public void hide(InfoWindow infoWindow) {
        if (!isShowing(infoWindow)) {
            return;
        }
        fragmentManager.beginTransaction()
                .remove(current.getWindowFragment())
                .commitAllowingStateLoss();
        container.setVisibility(View.GONE);
        current = null;
    }

    private boolean isShowing(InfoWindow infoWindow) {
        return current != null && infoWindow != null
                && (current == infoWindow || current.getMarker().equals(infoWindow.getMarker())
                && current.getWindowFragment().getClass() == infoWindow.getWindowFragment().getClass());
    }

    private void updatePosition() {
        if (current == null || map == null || container == null) {
            return;
        }
        Point anchor = map.getProjection().toScreenLocation(current.getMarker().getPosition());
        InfoWindow.MarkerSpecification spec = current.getMarkerSpec();
        container.setX(anchor.x + spec.getOffsetX() - container.getWidth() / 2f);
        container.setY(anchor.y - spec.getOffsetY() - container.getHeight());
    }
}
