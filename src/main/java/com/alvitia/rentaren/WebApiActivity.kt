package com.alvitia.rentaren

import android.location.Location

import com.alvitia.rentaren.datamodel.FusedLocation
import com.alvitia.rentaren.datamodel.interfaces.FusedLocationInterface
import com.alvitia.rentaren.di.InjectableActivity

/**
 * Base for screens that send WebApiCall requests needing the phone's position: actualLocation
 * holds the last fix that updateActualLocation obtained.
 */
open class WebApiActivity : InjectableActivity(), FusedLocationInterface {

    /**
     * Exposed as a plain field for Java subclasses; null until the first fix arrives.
     */
    @JvmField
    var actualLocation: Location? = null

    /**
     * The activity goes in twice: as the listener, and as the activity that asks for the
     * permission; inside apply a bare this is the FusedLocation.
     */
    private val fusedLocation = FusedLocation(this).apply { activity = this@WebApiActivity }

    /**
     * Asks for the last known location; it arrives later in onLocationReceived. Without the
     * location permission it asks for it first and retries when it is granted.
     */
    fun updateActualLocation() {
        fusedLocation.updateActualLocation()
    }

    override fun onLocationReceived(location: Location) {
        actualLocation = location
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that a grant retries the location request.
        fusedLocation.onRequestPermissionsResult(requestCode, grantResults)
    }
}
