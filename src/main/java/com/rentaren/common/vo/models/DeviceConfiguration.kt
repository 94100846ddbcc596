package com.rentaren.common.vo.models

import com.google.gson.Gson

open class DeviceConfiguration {

    /**
     * Serializes this object's own fields through reflection, so subclass fields appear too.
     */
    override fun toString(): String {
        val json = Gson().toJson(this)
        return json
    }

    /**
     * Does nothing here; subclasses decide which fields to take from newConfiguration.
     */
    open fun copy(newConfiguration: DeviceConfiguration) {

    }
}
