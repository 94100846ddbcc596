/*
 * Stand-in for interactive-info-window's MapInfoWindowFragment (com.appolica:interactive-info-window),
 * not served by any registry; written from the app's caller (MapFragmentTab: infoWindowManager(),
 * getMapAsync).
 */
package com.appolica.interactiveinfowindow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A SupportMapFragment whose view carries a layer over the map where its InfoWindowManager shows
 * the info windows.
 */
public class MapInfoWindowFragment extends SupportMapFragment {

    private static final String WINDOW_CONTAINER_ID = "windowContainerId";

    private final InfoWindowManager infoWindowManager = new InfoWindowManager();
    private int windowContainerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(mapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        // A restored window fragment looks for the container id it was added to.
        windowContainerId = savedInstanceState != null
                ? savedInstanceState.getInt(WINDOW_CONTAINER_ID, View.generateViewId()) : View.generateViewId();
        windowContainer.setId(windowContainerId);
        root.addView(windowContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindowManager.onParentViewCreated(windowContainer, getChildFragmentManager());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(infoWindowManager::onMapReady);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(WINDOW_CONTAINER_ID, windowContainerId);
    }

    public InfoWindowManager infoWindowManager() {
        return infoWindowManager;
    }
}
