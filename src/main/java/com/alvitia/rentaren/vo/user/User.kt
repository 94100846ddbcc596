package com.alvitia.rentaren.vo.user

/**
 * VO `User` represents the basic information of the user profile.
 *
 * @property name String: the name of the person
 * @property lastName String: the last name of the person
 * @property countryCode String: the country code for the phone number
 * @property phone String: the phone number
 * @property email String: the email
 * @property foreignAssets Boolean: the foreign assets flag
 * @property isAcuda Boolean: the Acuda flag
 * @property allowManualEntry Boolean: whether manual entry is allowed
 */
data class User(
	val name: String,
	val lastName: String,
	val countryCode: String,
	val phone: String,
	val email: String,
	val foreignAssets: Boolean = false,
	val canInstall: Boolean = false,
	val isAcuda: Boolean = false,
	val allowManualEntry: Boolean = false,
	val allowProductEntry: Boolean = false
)
