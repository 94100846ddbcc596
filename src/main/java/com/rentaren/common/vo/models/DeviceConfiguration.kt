/*
 * Base for device configurations; toString renders the object as JSON via Gson.
 */
package com.rentaren.common.vo.models

import com.google.gson.Gson

open class DeviceConfiguration {

    override fun toString(): String {
        return Gson().toJson(this)
    }

    open fun copy(newConfiguration: DeviceConfiguration) {

    }
}
