/*
 * Base for device settings that serializes a subclass's fields to JSON by Gson reflection; copy
 * does nothing unless overridden.
 */
package com.alvitia.rentaren.device_configuration

import com.google.gson.Gson
import org.json.JSONObject

open class DeviceConfiguration: Any() {
    override fun toString(): String {
        return Gson().toJson(this)
    }

    open fun toJsonObject():JSONObject {
        return JSONObject(Gson().toJson(this))
    }

    open fun copy(newConfiguration: DeviceConfiguration) {
    }
}
