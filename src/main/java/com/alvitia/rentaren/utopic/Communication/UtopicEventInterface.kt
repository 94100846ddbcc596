/*
 * Callbacks through which the Utopic handler reports connection, loss, battery level and status
 * text.
 */
package com.alvitia.rentaren.utopic.Communication

import com.alvitia.rentaren.json_objects.Product

interface UtopicEventInterface {
    fun onBatteryReceived(battery : Int)
    fun onConnected(product : Product)
    fun onDisconnected(product : Product)
    fun onInformationReceived(info : String)
}
