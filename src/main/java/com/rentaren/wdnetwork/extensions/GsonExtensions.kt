/*
 * Deserializes a JSON string into the reified type T using Gson.
 */
package com.rentaren.wdnetwork.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T : Any> Gson.fromJson(json: String): T =
    this.fromJson(json, object : TypeToken<T>() {}.type)
