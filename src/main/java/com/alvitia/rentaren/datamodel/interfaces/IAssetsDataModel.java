package com.alvitia.rentaren.datamodel.interfaces;

import com.alvitia.rentaren.json_objects.Assets_api;

import io.reactivex.Single;

import java.util.ArrayList;

/**
 * Reads asset details. An empty id list sends no "assets" filter in the request.
 */
public interface IAssetsDataModel {

    /**
     * Get the uninstall assets information
     *
     * @param assetsIds The assets ids to show
     * @return The assets information
     */
    Single<Assets_api> getUninstallAssets(ArrayList<Integer> assetsIds);

    /**
     * Get the maintenance assets information
     *
     * @param assetsIds The assets ids to show
     * @return The assets information
     */
    Single<Assets_api> getMaintenanceAssets(ArrayList<Integer> assetsIds);

    /**
     * Get information about assets
     *
     * @param assetIds The asset ids to show
     * @param getHistory Indicates if the history information for the assets needs to be send
     * @return The assets information
     */
    Single<Assets_api> getAssetsInfo(ArrayList<Integer> assetIds, boolean getHistory);
}
