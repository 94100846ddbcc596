/*
 * Carries the fields of a challenge check, where asset_id is optional and defaults to null.
 */
package com.rentaren.wdconnectivity.vo.watchman

data class CheckChallengeBody(
    val cr: String,
    val cc: String,
    val product_id: Int,
    val asset_id: Int? = null
)
