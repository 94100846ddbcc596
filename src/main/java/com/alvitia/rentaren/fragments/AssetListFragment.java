/*
 * Lists the map cluster items near a point and passes a tapped item to a ClusterListener.
 * getInstance keeps one shared instance. updateMarkers stores the items and, once onCreateView has
 * built the adapter, also pushes them into it.
 */
package com.alvitia.rentaren.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.adapters.AssetAdapter;
import com.alvitia.rentaren.listeners.ClusterListener;
import com.alvitia.rentaren.utilities.ClusterMarkerItem;

import java.util.List;

/**
 * Asset list fragment
 *
 */
public class AssetListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private List<ClusterMarkerItem> mCloseItems;
	private AssetAdapter adapter;
	private static AssetListFragment instance;
	private ClusterListener listener;

	/**
	 * Get instance
	 * @return Asset list fragment
	 */
	public static AssetListFragment getInstance(){
		// Created on first use and then reused, so items and a listener set earlier stay in place.
		if(instance==null){
			instance=new AssetListFragment();
		}
		return instance;
	}
	
	/***
	 * Update actual markers
	 * @param items List<ClusterMarkerItem>
	 * @return AssetListFragment
	 */
	public AssetListFragment updateMarkers(List<ClusterMarkerItem> items){
		mCloseItems=items;

		// A window already shown lists the new items at once.
		if(adapter!=null){
			adapter.updateValues(items);
		}
		
		return this;
	}
	
	public void setListener(ClusterListener listener) {
		this.listener=listener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_access_list, container,false);
		
	    ListView lv = view.findViewById(R.id.assetsList);
	    // Built from whatever items updateMarkers stored before the view was created.
	    adapter = new AssetAdapter(AssetListFragment.this.getActivity(),mCloseItems);
	    lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		return view;
	}
	
	
	public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Positions beyond the stored items are ignored. setListener must be called before any
        // tap, since the listener is used without a null check.
        if(mCloseItems != null && mCloseItems.size() > position)
            this.listener.onClusterItemClick(mCloseItems.get(position));
	}
}
