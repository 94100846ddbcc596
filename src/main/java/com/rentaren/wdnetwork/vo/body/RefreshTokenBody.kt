/*
 * Token request body sending a refresh token under the refresh_token grant.
 */
package com.rentaren.wdnetwork.vo.body

class RefreshTokenBody(val refresh_token: String) {
    val grant_type: String = "refresh_token"
}
