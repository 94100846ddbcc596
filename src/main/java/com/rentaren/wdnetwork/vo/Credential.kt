/*
 * Holds a username and password pair as an immutable value.
 */
package com.rentaren.wdnetwork.vo

data class Credential(
    val username: String,
    val password: String
)
