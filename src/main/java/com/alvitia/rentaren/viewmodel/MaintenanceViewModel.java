/*
 * Exposes the maintenance asset list from a data model as LiveData, through one shared instance
 * built on the first request.
 */
package com.alvitia.rentaren.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.alvitia.rentaren.datamodel.interfaces.IMaintenanceDataModel;
import com.alvitia.rentaren.json_objects.Asset;

import java.util.List;

public class MaintenanceViewModel extends ViewModel {

    private static MaintenanceViewModel instance;
    private final IMaintenanceDataModel mDataModel;

    private MaintenanceViewModel(IMaintenanceDataModel dataModel){
        mDataModel = dataModel;
    }

    /**
     * The first call's dataModel is kept; later calls get that instance, whatever they pass.
     */
    public static synchronized MaintenanceViewModel getInstance(IMaintenanceDataModel dataModel){
        if (instance == null){
            instance = new MaintenanceViewModel(dataModel);
        }
        return instance;
    }

    /**
     * Forwards straight to getMaintenance, with no caching here.
     */
    public LiveData<List<Asset>> getMaintenanceList() { return mDataModel.getMaintenance();}
}
