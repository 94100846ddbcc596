/*
 * Gets the device's last known location through the fused location client and keeps it in
 * actualLocation. A caller sets fragment or activity, then calls updateActualLocation. If location
 * permission is missing, a request with code 3 is started and the method returns; the host must
 * then pass the result to onRequestPermissionsResult, which retries only if the first permission
 * was granted. Each location that is not null is also passed to locationInterface.
 */
package com.alvitia.rentaren.datamodel

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.alvitia.rentaren.datamodel.interfaces.FusedLocationInterface

class FusedLocation(private val locationInterface: FusedLocationInterface? = null) {
    var fragment: Fragment? = null
    set(value) {
        activity = value!!.activity
        field = value
    }
    var activity: Activity? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    var actualLocation: Location? = null

    private fun isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status))
                // If the user can fix the problem, a dialog is shown with request code 2404;
                // either way the method returns false.
                googleApiAvailability.getErrorDialog(activity, status, 2404).show()
            return false
        }
        return true
    }

    fun updateActualLocation() {
        // With no activity, or without Play services, the method returns quietly and
        // actualLocation stays unchanged.
        if(activity == null || (!isGooglePlayServicesAvailable())) return

        if (mFusedLocationClient == null)
            // The client is made once and stays tied to the first activity it was given.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when both fine and coarse are denied, so coarse alone is
            // enough to go on.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                // A fragment's request sends its result to the fragment, not the activity; code 3
                // must match onRequestPermissionsResult.
                if(fragment != null) fragment!!.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 3)
                else activity!!.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 3)

                return
            }
        }

        // The last known location can be null, for example when no fix has been cached; then
        // nothing is stored and the interface is not called.
        mFusedLocationClient!!.lastLocation
            .addOnSuccessListener(activity!!,
                object: OnSuccessListener<Location> {
                    override fun onSuccess(location: Location?) {
                        if(location != null) {
                            actualLocation = location
                            locationInterface?.onLocationReceived(location)
                        }
                    }
                })
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when(requestCode) {
            3 -> {
                // Only grantResults[0] is checked, which holds fine location because that is the
                // one permission requested.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    updateActualLocation()
            }
        }
    }
}
