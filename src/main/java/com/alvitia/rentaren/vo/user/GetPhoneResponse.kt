/*
 * Pairs a User profile with a phone number and country code, both defaulting to empty strings.
 */
package com.alvitia.rentaren.vo.user

data class GetPhoneResponse(
	val profile: User,
	val phone: String = "",
	val countryCode: String = ""
)
