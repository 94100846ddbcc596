/*
 * Callback contract through which a caller receives a single Location update.
 */
package com.alvitia.rentaren.datamodel.interfaces

import android.location.Location

interface FusedLocationInterface {
    fun onLocationReceived(location: Location)
}
