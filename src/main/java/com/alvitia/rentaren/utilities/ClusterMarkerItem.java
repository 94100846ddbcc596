/*
 * Holds one map point plus either an Asset with a product index or a set of loose display fields,
 * depending on the constructor used. The Asset constructors go through init, which picks the
 * product at product_position only when the asset has that many products. The loose-field
 * constructor leaves asset, context and product null, so the title, asset id, asset title and
 * hasProducts getters need an Asset-based instance. setAsset swaps the asset and pushes its new
 * icon to the held Marker.
 */
package com.alvitia.rentaren.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Product;

import java.util.ArrayList;

/*
	Map marker item used by the marker clustering of the map.
 */
public class ClusterMarkerItem implements ClusterItem {
	private LatLng position;
	private BitmapDescriptor icon;
	private Marker marker;
	private String mSnippet;
	private Context context;
	private Product product;
	private Asset asset;
	private int product_position;
	Drawable iconResource;

	String mac;
	String aid, pid;

	String title;
	String futAccess, date;
	ArrayList<String> descs, imgs;

	public ClusterMarkerItem(Context context, LatLng markerLoc, Marker marker, Asset asset, int product_position)
	{
		// Icon and drawable both come from the asset itself, and the date starts empty.
		init(context, markerLoc, asset.getMapMarker(context), marker, asset, product_position, "", asset.getMapMarkerDrawable(context));
	}

	public ClusterMarkerItem(Context context, LatLng markerLoc, BitmapDescriptor icon, Marker marker, Asset asset, int product_position, String date, Drawable icona) {
		init(context, markerLoc, icon, marker, asset, product_position, date, icona);
	}

	public ClusterMarkerItem(LatLng pos, BitmapDescriptor icon, Marker marker, String title, String mac, String assetId, String prodId, String date, String futAccess, Drawable icona, ArrayList<String> descList, ArrayList<String> imgsList) {
		this.position = pos;
		this.icon = icon;
		this.marker = marker;
		this.title = title;
		this.mac = mac;
		this.aid = assetId;
		this.pid = prodId;
		this.date = date;
		this.futAccess = futAccess;
		this.iconResource = icona;
		this.descs = descList;
		this.imgs = imgsList;
	}

	private void init(Context context, LatLng markerLoc, BitmapDescriptor icon, Marker marker, Asset asset, int product_position, String date, Drawable icona) {
		this.context = context;
		this.position = markerLoc;
		this.icon = icon;
		this.marker = marker;
		this.asset = asset;
		this.product_position = product_position;
		this.date = date;
		this.iconResource = icona;

		// The guard keeps product null when the index is past the list, e.g. index 2 with two
		// products, instead of throwing.
		if (asset.products.size() > product_position)
			product = asset.products.get(product_position);
	}

	public LatLng getPosition() { return position; }

	public BitmapDescriptor getIcon() { return this.icon; }

	public Marker getMarker(){
		return marker;
	}

	@Override
	public String getTitle() { return asset.getTitle(context, product_position); }

	@Override
	public String getSnippet() { return mSnippet; }

	public String getMac() { return mac; }

	public Integer getAssetId() { return asset.id; }

	public String getAssetTitle() { return asset.getTitle(context); }

	public String getDate() { return date; }

	public String getProdId() { return pid; }

	public String getFutAccess() { return futAccess; }

	public Drawable getIconResource() { return this.iconResource; }

	public ArrayList<String> getDescs() { return descs; }

	public ArrayList<String> getImgs() { return imgs; }

	public int getProductIndex() {
		return product_position;
	}

	public String getAssetJSON() {
		// Instances built from loose fields have no asset and return "" here.
		if (asset != null)
			return asset.getStrJSON();
		else
			return "";
	}

	public boolean hasProducts() { return asset.products.size() > 0; }

	public void refreshIcon() {
		// Needs a non-null marker; it re-applies the cached icon on the map.
		this.marker.setIcon(icon);
	}

	public void setAsset(Asset asset, GoogleMap mMap){
		this.asset = asset;

		// resetMarkerIcon is called first, and getListMsg on its result, before the icon and
		// drawable are read back from the asset, so the marker reflects that reset state.
		this.asset.resetMarkerIcon().getListMsg(context, product_position);

		icon = asset.getMapMarker(context);
        iconResource = asset.getMapMarkerDrawable(context);
        refreshIcon();
	}
}
