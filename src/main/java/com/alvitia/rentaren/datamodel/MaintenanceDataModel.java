package com.alvitia.rentaren.datamodel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alvitia.rentaren.datamodel.interfaces.IMaintenanceDataModel;
import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.AssetAccesses_api;
import com.alvitia.rentaren.utilities.api.WebApiCall;

import java.util.List;

import org.json.JSONObject;

/**
 * Maintenance assets data model
 */
public class MaintenanceDataModel implements IMaintenanceDataModel {

    private static MaintenanceDataModel dataModel;

    private MutableLiveData<List<Asset>> assets;
    private Activity activity;
    private WebApiCall webApiCall;

    private MaintenanceDataModel(Activity activity) {
        assets = new MutableLiveData<>();
        this.activity = activity;
    }

    /**
     * The Activity of the latest call replaces the one kept before, which may be gone, and the
     * WebApiCall is made again for it on the next request.
     */
    public static synchronized MaintenanceDataModel getInstance(Activity activity) {

        if (dataModel == null) {
            dataModel = new MaintenanceDataModel(activity);
        } else if (dataModel.activity != activity) {
            dataModel.activity = activity;
            dataModel.webApiCall = null;
        }

        return dataModel;
    }

    @Override
    public LiveData<List<Asset>> getMaintenance() {

        if (webApiCall == null) {

            // The callback is created once per screen and reused by its later calls. It writes into
            // the same LiveData, so observers receive every refresh.
            webApiCall = new WebApiCall(activity, (requestCode, jsonResponse) -> {

                boolean dataError = true;

                AssetAccesses_api assetAccesses_api;

                if (jsonResponse != null) {

                    assetAccesses_api = new AssetAccesses_api(jsonResponse);

                    if (assetAccesses_api.isOk()) {
                        dataError = false;
                        assets.setValue(assetAccesses_api.assets);
                    }
                }

                // Null is posted both when there is no JSON and when the response is not OK, so
                // observers must handle a null list as failure.
                if (dataError) {
                    assets.setValue(null);
                }
            });
        }


        // Each call sends a new request, even when a previous one is still pending. The same
        // LiveData is returned before the response arrives.
        webApiCall.send("maintenances/list", new JSONObject());
        return assets;
    }
}
