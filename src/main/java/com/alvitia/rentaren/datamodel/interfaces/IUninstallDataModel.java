package com.alvitia.rentaren.datamodel.interfaces;

import com.alvitia.rentaren.json_objects.Assets_api;

import io.reactivex.Single;

/**
 * Gives the assets that can be uninstalled.
 */
public interface IUninstallDataModel {

    /**
     * Get the assets available for uninstall
     */
    Single<Assets_api> getUninstall();
}
