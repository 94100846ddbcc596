/*
 * Fetches the assets available for uninstall by asking RxVolley for "uninstalls/list" with an
 * empty JSON body, and returns its Single of Assets_api. One lazily created instance is shared
 * through the synchronized getInstance.
 */
package com.alvitia.rentaren.datamodel;

import com.alvitia.rentaren.datamodel.interfaces.IUninstallDataModel;
import com.alvitia.rentaren.json_objects.Assets_api;
import com.alvitia.rentaren.remote.RxVolley;

import io.reactivex.Single;

import org.json.JSONObject;

public class UninstallDataModel implements IUninstallDataModel {

    private static UninstallDataModel dataModel;

    private UninstallDataModel() {

    }

    public static synchronized UninstallDataModel getInstance() {

        if (dataModel == null) {
            dataModel = new UninstallDataModel();
        }

        return dataModel;
    }

    @Override
    public Single<Assets_api> getUninstall() {
        return RxVolley.getInstance().getData("uninstalls/list", Assets_api.class, new JSONObject());
    }
}
