/*
 * Chooses which data-model query to run for a list of asset IDs, based on one of three type
 * constants, and shares one instance across all callers.
 */
package com.alvitia.rentaren.viewmodel;

import com.alvitia.rentaren.datamodel.interfaces.IAssetsDataModel;
import com.alvitia.rentaren.json_objects.Assets_api;

import io.reactivex.Single;

import java.util.ArrayList;

public class AssetsViewModel {

    public static final int DEFAULT_ASSETS = 891;
    public static final int UNINSTALL_ASSETS = 892;
    public static final int MAINTENANCE_ASSETS = 893;

    private static AssetsViewModel instance;
    private final IAssetsDataModel mDataModel;

    private AssetsViewModel(IAssetsDataModel dataModel) {
        mDataModel = dataModel;
    }

    /**
     * Only the first call's dataModel is used; later calls return that same instance and ignore
     * their argument. The synchronized keyword keeps two threads from each creating an instance.
     */
    public static synchronized AssetsViewModel getInstance(IAssetsDataModel dataModel){
        if (instance == null){
            instance = new AssetsViewModel(dataModel);
        }

        return instance;
    }

    /**
     * Same as the three-argument form with zoneCheck set to false.
     */
    public Single<Assets_api> getAssetsInfo(ArrayList<Integer> assetIDs,
                                            int type) { return getAssetsInfo(assetIDs, type, false); }

    public Single<Assets_api> getAssetsInfo(ArrayList<Integer> assetIDs,
                                            int type,
                                            boolean zoneCheck){

        // zoneCheck only reaches the default query; any type other than UNINSTALL_ASSETS and
        // MAINTENANCE_ASSETS, such as 0, falls through to getAssetsInfo.
        switch(type){
            case UNINSTALL_ASSETS:
                return mDataModel.getUninstallAssets(assetIDs);

            case MAINTENANCE_ASSETS:
                return mDataModel.getMaintenanceAssets(assetIDs);

            case DEFAULT_ASSETS:
            default:
                return mDataModel.getAssetsInfo(assetIDs, zoneCheck);
        }
    }

}
