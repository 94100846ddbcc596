/*
 * Token request body: user credentials with fixed password grant and api scope.
 */
package com.rentaren.wdnetwork.vo.body

//AUTH
class GetTokenBody constructor(val username: String, val password: String) {
    val grant_type: String = "password"
    val scope: String = "api"
}
