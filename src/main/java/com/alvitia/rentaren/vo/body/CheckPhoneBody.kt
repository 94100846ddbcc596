/*
 * Request body that pairs a phone number and country code with a device_id string.
 */
package com.alvitia.rentaren.vo.body

data class CheckPhoneBody(val phone: String, val countryCode: String, val device_id: String)
