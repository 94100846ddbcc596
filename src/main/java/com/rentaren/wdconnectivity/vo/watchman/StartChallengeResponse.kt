package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.wdnetwork.vo.response.StatusResponse

/**
 * Response to a challenge start
 */
class StartChallengeResponse : StatusResponse() {
    /**
     * Stays null unless the response carries an sc value.
     */
    var sc : String? = null
}
