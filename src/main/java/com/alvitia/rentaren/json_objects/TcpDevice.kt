/*
 * Builds a device record from a JSON object by filling its public fields through the inherited
 * initFields, and only prints any reflection access error.
 */
package com.alvitia.rentaren.json_objects

import org.json.JSONObject

class TcpDevice(jsonObject: JSONObject) : InfoChecker() {
    /**
     * Stays 0 unless initFields sets it.
     */
    @JvmField
    var id = 0
    @JvmField
    var battery = -1

    init {
        try {
            initFields(jsonObject, javaClass.fields)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
