/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package com.rentaren.wdconnectivity.vo.watchman

object OnChallengeEndAction : ()->Unit {
    override fun invoke() {
        return
    }
}
