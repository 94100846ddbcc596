/*
 * Base response carrying a status, one error and keyed error-message lists.
 */
package com.rentaren.wdnetwork.vo.response

import com.rentaren.wdnetwork.vo.ResponseError

/**
 * STATUS RESPONSE
 */
open class StatusResponse constructor(status: String = "ko") {
    var status: String = status
    var error: ResponseError? = null
    var errors: HashMap<String, ArrayList<String>>? = null

    /**
     * Only exact lowercase "ok" passes; the "ko" default fails.
     */
    fun isOk(): Boolean {
        return this.status == "ok"
    }
}
