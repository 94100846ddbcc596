/*
 * Shows asset accesses from the latest web-API reply as clustered markers on a Google map, with
 * interactive info windows. onWebApiResult stores each accesses reply in the static JSONresponse
 * and drops the clusterer. showMap, updateMap and the getMapAsync callback then rebuild markers
 * from that reply through addAccesses, which filters by the search string, moves the camera and
 * may start a refresh timer. Nothing is drawn until the async callback has set mMap. A tapped
 * cluster item opens an AccessFragment inside an InfoWindow.
 */
package com.alvitia.rentaren.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.AssetAccesses_api;
import com.alvitia.rentaren.json_objects.Product;
import com.alvitia.rentaren.listeners.ClusterListener;
import com.alvitia.rentaren.ui.cluster.WatchmanClusterRender;
import com.alvitia.rentaren.utilities.ClusterMarkerItem;
import com.alvitia.rentaren.utilities.api.WebApiDefs;
import com.alvitia.rentaren.viewmodel.AssetsViewModel;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MapFragmentTab extends BaseTabFragment implements ClusterListener {
    private static final String TAG = "MapFragment";
    /**
     * Static, so it is shared by every instance: true from onAttach until onDetach.
     */
    public static Boolean isVisible = false;
    private View rootView;
    private GoogleMap mMap;
    private ClusterManager<ClusterMarkerItem> mClusterManager;
    private WatchmanClusterRender mrender;
    private FragmentManager mFM;
    private InfoWindowManager infoWindowManager;

    /**
     * Static timer that reloads assets when the nearest access ends; showMap, updateMap and
     * onDetach cancel it, and its onFinish clears it.
     */
    static CountDownTimer myTimer;
    /**
     * Static, so the last accesses reply outlives a recreated fragment; an empty object means no
     * data.
     */
    private static JSONObject JSONresponse = new JSONObject();

    /**
     * Last opened info window, hidden whenever the map is redrawn so it does not point at a
     * removed marker.
     */
    private InfoWindow actualInfoWindow = null;

    /**
     * Passed to each AccessFragment under the "canRequest" argument.
     */
    private boolean _canRequest = false;
    /**
     * Stays true until the first non-null accesses reply; refreshMap does nothing while it is
     * true.
     */
    private boolean initialRequest = true;

    /**
     * Limits the extra server search in addAccesses to one request until it is reset through
     * set_acuda_search_done.
     */
    private boolean acuda_search_done = false;
    private boolean isAcuda = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isVisible = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFM = getChildFragmentManager();
        // Asks for assets before the view exists; a reply that arrives before mMap is set is
        // stored, and the getMapAsync callback draws it.
        updateAssets(search);
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void canRequest(boolean requestAccess){
        _canRequest = requestAccess;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_fragment, container, false);

        // The map fragment is nested in the layout, so it is found through the child fragment
        // manager; when it is absent, mMap is never set and showMap and updateMap draw nothing.
        MapInfoWindowFragment mapInfoWindowFragment = ((MapInfoWindowFragment) mFM.findFragmentById(R.id.mapfragment));
        if(mapInfoWindowFragment==null) {
            Log.i(TAG, "mapInfoWindowFragment is null");
            infoWindowManager = null;
        }
        else{
            infoWindowManager = mapInfoWindowFragment.infoWindowManager();
            // Keeps an open window in place while the map is flung.
            infoWindowManager.setHideOnFling(false);
            mapInfoWindowFragment.getMapAsync(map -> {
                mMap = map;
                Log.i(TAG, "onMapReady");
                // Removes markers left from an earlier view before the stored reply is drawn
                // again.
                map.clear();

                if (actualInfoWindow != null) {
                    infoWindowManager.hide(actualInfoWindow);
                }

                if (!(JSONresponse == null) && !JSONresponse.toString().isEmpty()) {
                    AssetAccesses_api accesses = new AssetAccesses_api(JSONresponse);
                    if(accesses.isOk()) {
                        if (mClusterManager == null)
                            setUpClusterer();
                        addAccesses(accesses);
                    }
                }

                // A map tap builds the renderer if needed, so that initNavigationButons always has
                // one to act on.
                infoWindowManager.setOnMapClickListener(latLng -> {
                    if(mrender == null)
                        setUpClusterer();
                    if(mrender != null)
                        mrender.initNavigationButons();
                });

                infoWindowManager.setOnCameraMoveStartedListener(i -> {
                });
            });
        }
        return rootView;
    }

    @Override
    public void onWebApiResult(int requester, JSONObject response) {
        Log.i(TAG, Integer.toString(requester));
        // An accesses reply empties and drops the clusterer, so the redraw check below always
        // calls showMap, which builds a fresh one.
        if(requester == WebApiDefs.GET_ACCESSES_REQUEST && response != null) {
            if(mClusterManager!= null)
                mClusterManager.clearItems();
            mClusterManager = null;
            accessRequest = false;
            JSONresponse = response;
            initialRequest = false;
        }else if(requester == WebApiDefs.GET_ACCESSES_REQUEST){
            // A null accesses reply is stored as an empty object, which showMap and updateMap
            // treat as "no data".
            JSONresponse = new JSONObject();
        }
        else{
            Log.i(TAG, "Bad request");
        }

        // Redraws when the clusterer was reset or the accesses reply was null; another reply while
        // markers exist leaves the map untouched.
        if(mClusterManager == null || requester == WebApiDefs.GET_ACCESSES_REQUEST && response == null)
            showMap(search);

        super.onWebApiResult(requester, response);
    }


    public void set_acuda_search_done(boolean done){
        acuda_search_done = done;
    }

    public void set_isAcuda(boolean _isAcuda){
        isAcuda = _isAcuda;
    }


    /**
     * Builds a new clusterer from the stored reply. The timer is cancelled first because
     * addAccesses may start a new one.
     */
    public void showMap(String search) {
        Log.i(TAG, "Showing map!!!");
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }

        AssetAccesses_api accesses = null;
        if (!JSONresponse.toString().isEmpty()) {
            accesses = new AssetAccesses_api(JSONresponse);
            // When no request is pending and the reply is an empty, failed object, the offline
            // accesses are drawn instead.
            if (!accessRequest && (JSONresponse == null || JSONresponse.toString().equals("{}")) && !accesses.isOk()) {
                loadOfflineAccesses();
                accesses = offlineAssetsApi;
            }

            this.search = search;
            // Needs mMap; before the async map callback, only the search is stored.
            if(accesses != null && accesses.isOk() && mMap != null) {
                Log.i(TAG, "Map is not null!");
                // The markers of an earlier clusterer go with it.
                mMap.clear();
                setUpClusterer();
                addAccesses(accesses);
            }
        }
    }

    /**
     * Redraws the stored reply with a new search but keeps the current clusterer, where showMap
     * would replace it.
     */
    public void updateMap(String search) {
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        this.search = search;
        if (mMap != null && !JSONresponse.toString().isEmpty()) {
            AssetAccesses_api accesses = new AssetAccesses_api(JSONresponse);
            mMap.clear();
            if (actualInfoWindow != null) {
                infoWindowManager.hide(actualInfoWindow);
            }
            addAccesses(accesses);
            // The manager re-clusters on camera idle only when the zoom changed; there is none
            // before the first accesses are shown.
            if (mClusterManager != null)
                mClusterManager.cluster();
        }
    }


    /**
     * Must run after mMap is set. Marker, info-window and camera-idle events go to the manager,
     * which passes cluster clicks to the renderer; the renderer reports item clicks back here
     * through ClusterListener.
     */
    private void setUpClusterer() {
        mClusterManager = new ClusterManager<>(activity, mMap);
        mrender = new WatchmanClusterRender(activity, mMap, mClusterManager, this, AssetsViewModel.DEFAULT_ASSETS, rootView);
        mrender.setInfoWindowManager(infoWindowManager);
        mClusterManager.setRenderer(mrender);

        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.setOnCameraIdleListener(mClusterManager);

        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(mrender);
        mClusterManager.setOnClusterItemClickListener(mrender);

        mClusterManager.cluster();
    }

    /**
     * Empties the clusterer and then adds matching history and current assets, counting matched
     * assets to choose the camera. With a known location and an empty search, the camera centres
     * on the user at zoom 17. Otherwise one match is shown at zoom 17, and for example three
     * matches are fitted into bounds with 150 px padding.
     */
    private void addAccesses(AssetAccesses_api accesses) {
        if(mClusterManager!= null)
            mClusterManager.clearItems();
        Boolean isSearchfound = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean allAccess = prefs.getBoolean("allAccess", false);

        LatLng last_latlng = null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        String searchUpper = search.toUpperCase();
        // Past accesses are shown only when the "allAccess" preference is on.
        if (allAccess && !accesses.history.isEmpty()) {
            Log.i(TAG, "History length = " + accesses.history.size());
            for (Asset a : accesses.history) {
                if (a.isFound(search)) {
                    isSearchfound = true;
                    int productsSize = a.products.size();
                    last_latlng = new LatLng(a.lat, a.lng);
                    // If the search matches some products, only those get markers. For example,
                    // with 3 products and only the second matching, one marker is added; if only
                    // the asset itself matches, all 3 get markers.
                    Boolean isFilteredProducts = (a.getFilteredProducts(search, true).size())>0;

                    for (int i = 0; i < productsSize; i++) {
                        Product product = a.products.get(i);
                        if(!isFilteredProducts || product.isFound(searchUpper)) {
                            final String msg = a.getListMsg(activity, i);
                            Drawable icon = activity.getDrawable(a.getMapMarkerIcon(activity));
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(a.getMapMarkerIcon(activity));
                            // Markers are added hidden, with titles such as "12_0" for asset 12,
                            // product 0, and the cluster renderer decides what is shown.
                            Marker marker = mMap.addMarker(new MarkerOptions().position(last_latlng)
                                    .icon(markerIcon).title(a.id + "_" + i)
                                    .visible(false));

                            this.mClusterManager.addItem(new ClusterMarkerItem(activity, last_latlng, markerIcon, marker, a, i, msg, icon));
                        }
                    }
                    builder.include(last_latlng);
                    count++;
                }
            }
        }

        if (!accesses.assets.isEmpty()) {
            // end starts equal to start, so no timer starts unless getClosestAccess returns a
            // later time.
            Date start = Calendar.getInstance().getTime();
            Date end = Calendar.getInstance().getTime();
            for (Asset a : accesses.assets) {
                if (a.isFound(search)) {
                    isSearchfound = true;
                    //Check if any access is ending sooner to refresh the map
                    end = a.getClosestAccess(start, end);

                    if (!search.isEmpty()) {
                        a.getListMsg(activity, 0);
                    }
                    // The returned position feeds the camera bounds and the single-match zoom.
                    last_latlng = a.initMarkerItems(activity, mMap);

                    this.mClusterManager.addItems(a.getMarkerItems());
                    builder.include(last_latlng);
                    count++;
                }
            }
            startRefreshTimerIfNecessary(start, end);
        }

        //Zoom to the user's location, to the only access, or to the bounds of all accesses
        if (actualLocation != null && search.isEmpty()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(actualLocation.getLatitude(), actualLocation.getLongitude()), 17.0f));
        } else if (count > 0) {
            try {
                if (count == 1) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last_latlng, 17.0f));
                } else {
                    // Bounds updates can throw before the map has been laid out, hence the catch.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
                }
            } catch (Exception e) {
                //Camera update errors are ignored
            }
        }

        Log.i(TAG, "isSearchfound = " + isSearchfound);
        if(!isSearchfound){
            // On the first search with no match, the server is asked again with the device id, the
            // allAccess flag and the search; its reply comes back through onWebApiResult. Later
            // searches with no match only show a toast.
            if(isAcuda && !acuda_search_done){
                String[] args = {Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                        allAccess ? "true": "false",
                        "false",
                        search};

                webApiCall.apiCall(WebApiDefs.GET_ACCESSES_REQUEST, args);
                acuda_search_done = true;
            }
            else if(isAcuda && !search.isEmpty())
                Toast.makeText(activity, R.string.accesses_no_results, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Counts down to end plus one second, ticking every second. For example, an end 90 s away
     * gives 91000 ms. Ticks log only in the last minute. onFinish reloads on the UI thread, and
     * nothing starts when end is not after now.
     */
    private void startRefreshTimerIfNecessary(Date now, Date end) {
        long milliseconds = end.getTime() - now.getTime();

        if (milliseconds > 0) {
            Log.i(TAG, "STARTING TIMER");
            myTimer = new CountDownTimer(milliseconds + 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    if ((millisUntilFinished / 1000) < 60)
                        Log.i(TAG, "COUNTDOWN: " + String.valueOf(millisUntilFinished / 1000));
                }

                public void onFinish() {
                    activity.runOnUiThread(() -> {
                        if (mMap != null) {
                            mMap.clear();
                            Log.i(TAG, "SHOWING MAP");
                            updateAssets(search);
                            myTimer = null;
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Resets the stored accesses reply. Once the first accesses reply has been handled and a map
     * exists, it also clears the map and reloads assets on the UI thread.
     */
    public void refreshMap() {
        resetAccessesResponse();
        activity.runOnUiThread(() -> {
            if (mMap != null && !initialRequest) {
                mMap.clear();
                Log.i(TAG, "Refreshing Map");
                updateAssets(search);
                myTimer = null; //Reset
            }
        });
    }

    /**
     * Cancelling here keeps onFinish from reloading for a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isVisible = false;
        if (myTimer != null) {
            Log.i(TAG, "TIMER CANCELLED!");
            myTimer.cancel();
            myTimer = null;
        }
    }

    @Override
    public void onClusterItemClick(ClusterMarkerItem item) {
        performMarkerClick(item);
    }

    /**
     * Passes the asset JSON, product index and canRequest to a new AccessFragment as arguments,
     * then toggles it in an info window anchored to the item's marker. The window is remembered so
     * that redraws hide it.
     */
    protected void performMarkerClick(ClusterMarkerItem item) {
        InfoWindow.MarkerSpecification markerSpec = new InfoWindow.MarkerSpecification(20, 90);
        AccessFragment accessWindow = new AccessFragment();
        accessWindow.setProfile(userProfile);
        Bundle bundle = new Bundle();
        bundle.putString("asset_json", item.getAssetJSON());
        bundle.putInt("product_index", item.getProductIndex());
        bundle.putBoolean("canRequest", _canRequest);
        accessWindow.setArguments(bundle);
        accessWindow.setMapFragment(this);
        InfoWindow iw = new InfoWindow(item.getMarker(), markerSpec, accessWindow);


        infoWindowManager.toggle(iw, true);
        actualInfoWindow = iw;
    }
}
