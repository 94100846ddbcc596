/*
 * Builds the JSON request body for the "assets/info" endpoint and hands it to RxVolley, which
 * returns a Single of Assets_api. The three public methods differ only in the "products_type"
 * value and the history flag they pass, and all of them end in the three-argument getAssets. One
 * lazily created instance is shared through getInstance.
 */
package com.alvitia.rentaren.datamodel;

import com.alvitia.rentaren.datamodel.interfaces.IAssetsDataModel;
import com.alvitia.rentaren.json_objects.Assets_api;
import com.alvitia.rentaren.remote.RxVolley;

import io.reactivex.Single;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsDataModel implements IAssetsDataModel {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AssetsDataModel dataModel;

    private AssetsDataModel() {

    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized AssetsDataModel getInstance() {

        if (dataModel == null) {
            dataModel = new AssetsDataModel();
        }

        return dataModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Single<Assets_api> getUninstallAssets(ArrayList<Integer> assetsIds) {
        return getAssets(assetsIds, "uninstall");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Single<Assets_api> getMaintenanceAssets(ArrayList<Integer> assetsIds) {
        return getAssets(assetsIds, "maintenance");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Single<Assets_api> getAssetsInfo(ArrayList<Integer> assetIds, boolean getHistory) {
        // Passing a null option means the request carries no "products_type" key.
        return getAssets(assetIds, null, getHistory);
    }

    /**
     * Uninstall and maintenance lookups never ask for history, so "history" goes out as false.
     */
    private Single<Assets_api> getAssets(ArrayList<Integer> assetsIds, String option) {
        return getAssets(assetsIds, option, false);
    }

    private Single<Assets_api> getAssets(ArrayList<Integer> assetsIds, String option, boolean getHistory) {

        JSONObject assetParams = new JSONObject();
        JSONArray jsonAssets = new JSONArray();

        try {
            // A null option leaves the key out entirely rather than sending a null value.
            if (option != null)
                assetParams.put("products_type", option);

            // An empty list sends no "assets" key. A null list throws NullPointerException here,
            // and the JSONException handler does not catch it.
            if (assetsIds.size() > 0) {

                for (Integer id : assetsIds) {
                    jsonAssets.put(id);
                }

                assetParams.put("assets", jsonAssets);
            }

            // "history" is always present. For example, maintenance with ids [4, 7] sends
            // {"products_type":"maintenance","assets":[4,7],"history":false}.
            assetParams.put("history", getHistory);

        } catch (JSONException error) {
            // The error is only printed. The request still goes out with whatever keys were put
            // before the failure.
            error.printStackTrace();
        }

        return RxVolley.getInstance().getData("assets/info", Assets_api.class, assetParams);
    }
}
