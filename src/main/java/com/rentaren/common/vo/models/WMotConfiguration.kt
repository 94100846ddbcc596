/*
 * WMotConfiguration keeps a relay value, two second counts, action strings and an action type. It
 * encodes the first three as a six-character hex string of three bytes. actions and actionType are
 * carried only by copy.
 */
package com.rentaren.common.vo.models

class WMotConfiguration(
    var seconds: ArrayList<Int> = arrayListOf(0, 1),
    var relays: Int = 1,
    var actions: ArrayList<String> = arrayListOf("", ""),
    var actionType: Int = 0
): WDConfiguration() {


    override fun copy(newConfiguration: DeviceConfiguration) {
        if (newConfiguration is WMotConfiguration) {
            seconds = ArrayList(newConfiguration.seconds)
            relays = newConfiguration.relays
            // actions is assigned by reference, so both configurations share the same list
            // afterwards.
            actions = newConfiguration.actions
            actionType = newConfiguration.actionType
        }
    }

    override fun updateFromHex(data: String) {
        // Any other length is ignored. For example, 010001 gives relays 1 and seconds 0 and 1.
        if (data.length == 6) {
            relays = data.substring(0, 2).toInt(16)
            seconds[0] = data.substring(2, 4).toInt(16)
            seconds[1] = data.substring(4, 6).toInt(16)
        }
    }

    override fun toHexString(): String {
        var textHex = ""
        textHex += relays.toString(16).padStart(2, '0')
        // A seconds list with fewer than two entries gives a string that updateFromHex rejects.
        if (seconds.size > 0) { textHex += seconds[0].toString(16).padStart(2, '0') }
        if (seconds.size > 1) { textHex += seconds[1].toString(16).padStart(2, '0') }
        return textHex
    }

}
