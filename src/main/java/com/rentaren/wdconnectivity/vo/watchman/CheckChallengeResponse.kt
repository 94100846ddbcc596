package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.wdnetwork.vo.response.StatusResponse

/**
 * Response to a challenge check
 */
class CheckChallengeResponse : StatusResponse() {
    /**
     * Stays null unless the response carries an sr value.
     */
    var sr : String? = null
}
