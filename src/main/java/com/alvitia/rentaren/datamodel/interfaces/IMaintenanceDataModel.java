package com.alvitia.rentaren.datamodel.interfaces;

import androidx.lifecycle.LiveData;

import com.alvitia.rentaren.json_objects.Asset;

import java.util.List;

/**
 * Gives the assets that can be maintained, as observable data.
 */
public interface IMaintenanceDataModel {

    /**
     * Get the assets available for maintenance
     */
    LiveData<List<Asset>> getMaintenance();
}
