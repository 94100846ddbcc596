/*
 * Draws map markers for ClusterMarkerItem entries and handles cluster clicks, item clicks and
 * camera idle. Groups of two or more items get an icon labelled with their count, and single items
 * use their own icon. Clicking a cluster whose items lie close together fetches asset info for
 * items without products and then opens an AssetListFragment info window; a spread-out cluster
 * zooms the camera to its bounds instead. Single items rendered off-screen are kept by title and
 * fetched once a later camera stop brings them into view. A side card of navigation buttons slides
 * in for a located selection and out otherwise; setInfoWindowManager must be called before any
 * cluster click reaches showAssetView.
 */
package com.alvitia.rentaren.ui.cluster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.datamodel.AssetsDataModel;
import com.alvitia.rentaren.fragments.AssetListFragment;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Assets_api;
import com.alvitia.rentaren.listeners.ClusterListener;
import com.alvitia.rentaren.utilities.ClusterMarkerItem;
import com.alvitia.rentaren.viewmodel.AssetsViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchmanClusterRender extends DefaultClusterRenderer<ClusterMarkerItem>
        implements ClusterManager.OnClusterClickListener<ClusterMarkerItem>,
        ClusterManager.OnClusterItemClickListener<ClusterMarkerItem>, GoogleMap.OnCameraIdleListener {
    private static final String TAG = "WatchmanCluster";
    private Context context;
    private GoogleMap map;
    private ClusterManager<ClusterMarkerItem> clusterManager;
    private IconGenerator mClusterIconGenerator;
    private ClusterListener listener;
    /**
     * Passed unchanged to every getAssetsInfo request.
     */
    private int infoType;
    /**
     * Last window opened by showAssetView, returned by getActualWindow.
     */
    private InfoWindow actualInfoWindow;
    private InfoWindowManager infoWindowManager;
    private AssetsViewModel mAssetsViewModel;
    /**
     * Holds every asset-info subscription so that unBind can clear them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Cluster from the last cluster click; showAssetView and updateClusterAssets read its items,
     * so they depend on a cluster click having set it.
     */
    private Cluster<ClusterMarkerItem> clickedCluster = null;
    /**
     * Item from the last item click; a cluster click resets it to null so that a late item fetch
     * does not re-run the item click.
     */
    private ClusterMarkerItem clickedItem = null;
    /**
     * Assets already matched to items, keyed by asset id, so items sharing an id reuse one Asset;
     * cleared at the start of each cluster update.
     */
    private HashMap<Integer,Asset> assetsById =new HashMap<>();
    /**
     * Items without products that were rendered outside the visible region, keyed by asset title,
     * waiting for onCameraIdle to fetch their info.
     */
    private HashMap<String, ClusterMarkerItem> clusterItemsByMarker =new HashMap<>();
    /**
     * Card holding the directions and maps buttons, found in rootView; when it is null, all button
     * showing and hiding is skipped.
     */
    private CardView navigationButtonsCard;
    /**
     * Horizontal distance that slides the card out of view, equal to its measured width plus its
     * end margin; 0 means it has not been measured yet.
     */
    private int navigationStart=0;

    /**
     * Uses cluster_layout on a cluster_bg background for cluster icons when an inflater is
     * available, registers itself as the map's camera-idle listener, and hides the navigation card
     * at once through initNavigationButons.
     */
    public WatchmanClusterRender(Context context, GoogleMap map, ClusterManager<ClusterMarkerItem> clusterManager,
                                 ClusterListener listener, int infoType, View rootView) {
        super(context, map, clusterManager);
        this.context = context;
        this.map = map;
        this.clusterManager = clusterManager;
        this.mClusterIconGenerator = new IconGenerator(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View clusterIconView = inflater.inflate(R.layout.cluster_layout, null);
            mClusterIconGenerator.setContentView(clusterIconView);
            mClusterIconGenerator.setBackground(context.getResources().getDrawable(R.drawable.cluster_bg));
        }
        this.listener = listener;
        this.infoType = infoType;
        mAssetsViewModel = AssetsViewModel.getInstance(AssetsDataModel.getInstance());
        map.setOnCameraIdleListener(this);
        this.navigationButtonsCard = rootView.findViewById(R.id.mapNavigationButtons);
        initNavigationButons();
    }

    public void setInfoWindowManager(InfoWindowManager infoWindowManager) {
        this.infoWindowManager = infoWindowManager;
    }

    public InfoWindow getActualWindow() {
        return actualInfoWindow;
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ClusterMarkerItem> cluster) {
        // One item is drawn as a plain marker; two or more are drawn as a cluster icon.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterMarkerItem item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getIcon());
        // The item's own icon is set before the superclass applies its defaults.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(ClusterMarkerItem clusterItem, Marker marker) {
        // Each rendered single item either has its info fetched now or is deferred until a later
        // camera stop.
        checkItemInfo(clusterItem);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClusterMarkerItem> cluster, MarkerOptions markerOptions) {
        // The icon text is the item count, for example "7" for seven items.
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public boolean onClusterClick(Cluster<ClusterMarkerItem> cluster) {
        Log.i(TAG, "CLUSTER CLICKED");
        clickedCluster = cluster;
        Marker marker=null;
        clickedItem = null;
        // Stays true while each item is within 15 m of the item before it; the loop stops at the
        // first larger gap.
        Boolean togethers = true;
        Location before = null;
        ArrayList<Integer> assetIds = new ArrayList<>();
        // Distances are measured only between neighbours: items at 0 m, 10 m and 22 m along a line
        // are 10 m and 12 m apart in turn, so all of them count as together even though the two
        // ends are 22 m apart.
        for (ClusterMarkerItem clusterMarkerItem : cluster.getItems()) {
            // The first item's marker is the one the navigation buttons will point at.
            if(marker==null)marker=clusterMarkerItem.getMarker();
            if (before != null) {
                Location actual = new Location("");
                actual.setLatitude(clusterMarkerItem.getPosition().latitude);
                actual.setLongitude(clusterMarkerItem.getPosition().longitude);
                // Items more than 15 metres apart are not treated as one location
                if (actual.distanceTo(before) > 15) {
                    togethers = false;
                    break;
                } else {
                    before = actual;
                }
            } else {
                before = new Location("");
                before.setLatitude(clusterMarkerItem.getPosition().latitude);
                before.setLongitude(clusterMarkerItem.getPosition().longitude);
            }
            // Only items without products need a fetch, and each asset id is requested once.
            if (!clusterMarkerItem.hasProducts() && !assetIds.contains(clusterMarkerItem.getAssetId())) {
                assetIds.add(clusterMarkerItem.getAssetId());
            }
        }
        if (togethers) {
            Log.i(TAG, "CLUSTERS ARE TOGETHER");
            // An empty list means every item already has products, so the list window opens
            // without a request.
            if (assetIds.size() > 0) {
                // Each request carries the allAccess preference, which defaults to false; the work
                // runs on the computation scheduler and the result is delivered on the main
                // thread.
                Disposable disposable = mAssetsViewModel.getAssetsInfo(assetIds, infoType, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allAccess", false)).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(assetsObserver());
                this.disposable.add(disposable);
            } else {
                showAssetView();
            }
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (ClusterItem clusterItem : cluster.getItems()) {
                builder.include(clusterItem.getPosition());
            }
            LatLngBounds bounds = builder.build();
            try {
                // Leaves 100 pixels of padding around the bounds; any exception from the camera
                // move is caught and only printed.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The buttons appear only for a co-located cluster that has a marker; in every other case
        // the card slides away.
        if(togethers&&marker!=null){
            showMapNavigationButtons(marker);
        }else {
            initNavigationButons();
        }
        return true;
    }

    /**
     * An item without products has its single asset fetched through assetObserver(), which ties
     * the result to clickedItem. An item with products has its icon refreshed and goes straight to
     * the listener. In both cases the navigation buttons aim at the item's marker, and returning
     * true marks the click as handled.
     */
    @Override
    public boolean onClusterItemClick(ClusterMarkerItem clusterMarkerItem) {
        Log.i(TAG, "CLUSTER ITEM CLICKED");
        clickedItem = clusterMarkerItem;
        if (!clusterMarkerItem.hasProducts()) {
            ArrayList<Integer> assetIds = new ArrayList<>();
            assetIds.add(clusterMarkerItem.getAssetId());
            Disposable disposable = mAssetsViewModel.getAssetsInfo(assetIds, infoType, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allAccess", false)).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(assetObserver());
            this.disposable.add(disposable);
        } else {
            clusterMarkerItem.refreshIcon();
            if(listener!=null)listener.onClusterItemClick(clusterMarkerItem);
        }
        showMapNavigationButtons(clusterMarkerItem.getMarker());
        return true;
    }

    /**
     * Slides the card right by navigationStart over 500 ms and hides it when the slide ends. The
     * first call measures navigationStart and sets the card invisible before animating; later
     * calls animate only while the card is visible. If width plus margin comes to 0,
     * navigationStart stays 0 and the next call measures again.
     */
    public void initNavigationButons(){
        if(navigationButtonsCard!=null){
            boolean firstTime = navigationStart==0;
            if(firstTime){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationButtonsCard.getLayoutParams();
                navigationStart=navigationButtonsCard.getMeasuredWidth()+params.getMarginEnd();
                navigationButtonsCard.setVisibility(View.INVISIBLE);
            }
            if (navigationButtonsCard.getVisibility() == View.VISIBLE || firstTime) {
                TranslateAnimation animate = new TranslateAnimation(0, navigationStart, 0, 0);
                animate.setDuration(500);
                animate.setRepeatCount(0);
                animate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The card is hidden only if it is still visible when the slide finishes.
                        if(navigationButtonsCard.getVisibility() == View.VISIBLE)navigationButtonsCard.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                navigationButtonsCard.startAnimation(animate);
            }
        }
    }

    /**
     * Slides the card in from navigationStart only while it is invisible. Both buttons are rebound
     * on every call so that they use this marker's position: directions sends a view intent with
     * the position as the destination, and maps sends it as a location query.
     */
    private void showMapNavigationButtons(Marker marker) {
        if (navigationButtonsCard != null) {
            if (navigationButtonsCard.getVisibility() == View.INVISIBLE) {
                navigationButtonsCard.setVisibility(View.VISIBLE);
                TranslateAnimation animate = new TranslateAnimation(navigationStart, 0, 0, 0);
                animate.setStartTime(500);
                animate.setDuration(500);
                animate.setRepeatCount(0);
                // Fill-after keeps the card at its slid-in position once the animation ends.
                animate.setFillAfter(true);
                navigationButtonsCard.startAnimation(animate);
            }
            navigationButtonsCard.findViewById(R.id.directionsButton).setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + "," + marker.getPosition().longitude));
                context.startActivity(intent);
            });
            navigationButtonsCard.findViewById(R.id.mapsButton).setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:" + marker.getPosition().latitude + "," + marker.getPosition().longitude));
                context.startActivity(intent);
            });
        }
    }

    /**
     * Anchors the window on the marker of the clicked cluster's first item, so clickedCluster must
     * be set and non-empty. The shared AssetListFragment is loaded with all of the cluster's items
     * and with the click listener, and toggle is called with true.
     */
    private void showAssetView() {
        InfoWindow.MarkerSpecification markerSpec = new InfoWindow.MarkerSpecification(60, 90);
        List<ClusterMarkerItem> selectedItems = new ArrayList<>(clickedCluster.getItems());
        AssetListFragment assetListFragment = AssetListFragment.getInstance();
        assetListFragment.updateMarkers(selectedItems).setListener(listener);
        InfoWindow infoWindow = new InfoWindow(selectedItems.get(0).getMarker(), markerSpec, assetListFragment);
        infoWindowManager.toggle(infoWindow, true);
        actualInfoWindow = infoWindow;
    }

    /**
     * Gives the item its Asset. If that id is already cached, the cached asset is used; otherwise
     * the first asset in the response with a matching id is used, removed from the response list
     * and cached, and the loop stops right after the removal. An id missing from the response
     * leaves the item unchanged. Example: for items with ids 5, 5 and 8, the first item 5 takes
     * asset 5 from the response, the second reuses the cached asset, and item 8 takes its own.
     */
    private void updateClusterItem(ClusterMarkerItem clusterMarkerItem, Assets_api assetInfo) {
        if (!assetsById.containsKey(clusterMarkerItem.getAssetId())) {
            for (Asset asset : assetInfo.assets) {
                if (clusterMarkerItem.getAssetId() == asset.id) {
                    clusterMarkerItem.setAsset(asset, map);
                    assetInfo.assets.remove(asset);
                    assetsById.put(asset.id, asset);
                    break;
                }
            }
        } else {
            clusterMarkerItem.setAsset(assetsById.get(clusterMarkerItem.getAssetId()), map);
        }
    }

    private void updateClusterAssets(Assets_api assetInfo) {
        // Clearing first means only this response supplies assets for the cluster.
        assetsById.clear();
        for (ClusterMarkerItem clusterMarkerItem : clickedCluster.getItems()) {
            updateClusterItem(clusterMarkerItem, assetInfo);
        }
    }

    /**
     * On an ok response, fills in the clicked cluster's items and opens the list window; a
     * response that is not ok, or an error, leaves the map as it was.
     */
    private DisposableSingleObserver<Assets_api> assetsObserver() {
        return new DisposableSingleObserver<Assets_api>() {
            @Override
            public void onSuccess(Assets_api assetInfo) {
                if (assetInfo.isOk()) {
                    updateClusterAssets(assetInfo);
                    showAssetView();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
    }

    private DisposableSingleObserver<Assets_api> assetObserver() {
        return assetObserver(clickedItem);
    }

    /**
     * Binds the fetch to one item captured when the observer is created: the item-click path
     * passes clickedItem and the render path passes the rendered item.
     */
    private DisposableSingleObserver<Assets_api> assetObserver(ClusterMarkerItem clusterMarkerItem) {
        return new DisposableSingleObserver<Assets_api>() {
            @Override
            public void onSuccess(Assets_api assetInfo) {
                if (assetInfo.isOk()) {
                    if(clusterMarkerItem!=null) {
                        // The marker is looked up by the title the item had before setAsset, and
                        // only the first match gets the item's new icon.
                        String oldName=clusterMarkerItem.getAssetTitle();
                        updateClusterItem(clusterMarkerItem, assetInfo);
                        for (Marker marker:clusterManager.getMarkerCollection().getMarkers()){
                            if(oldName.equals(marker.getTitle())){
                                marker.setIcon(clusterMarkerItem.getIcon());
                                break;
                            }
                        }
                    }
                    // This re-runs the click handler when this fetch was for the selected item and
                    // brought its products, so the second pass refreshes the icon and notifies
                    // the listener instead of fetching again.
                    if(clickedItem!=null && clickedItem==clusterMarkerItem && clickedItem.hasProducts())onClusterItemClick(clickedItem);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
    }

    public void unBind() {
        // Disposes the pending fetches; clear leaves the composite able to accept new
        // subscriptions afterwards.
        this.disposable.clear();
    }

    /**
     * A visible item without products is fetched now and dropped from the deferred map. An item
     * without products outside the visible region is stored under its title, and only the first
     * item for each title is kept. Items with products are neither fetched nor stored.
     */
    private void checkItemInfo(ClusterMarkerItem clusterItem) {
        if (map.getProjection().getVisibleRegion().latLngBounds.contains(clusterItem.getPosition()) && !clusterItem.hasProducts()) {
            ArrayList<Integer> assetIds = new ArrayList<>();
            assetIds.add(clusterItem.getAssetId());
            Disposable disposable = mAssetsViewModel.getAssetsInfo(assetIds, infoType, PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allAccess", false)).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(assetObserver(clusterItem));
            this.disposable.add(disposable);
            clusterItemsByMarker.remove(clusterItem.getAssetTitle());
        } else {
            if (!clusterItem.hasProducts() && !clusterItemsByMarker.containsKey(clusterItem.getAssetTitle())) {
                clusterItemsByMarker.put(clusterItem.getAssetTitle(), clusterItem);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // After each camera stop, every cluster-manager marker whose title is deferred is checked
        // again, so items now in view are fetched and removed from the deferred map.
        for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
            if (clusterItemsByMarker.containsKey(marker.getTitle())) {
                checkItemInfo(clusterItemsByMarker.get(marker.getTitle()));
            }
        }
    }
}
