/*
 * A no-op action whose invoke returns immediately without side effects.
 */
package com.rentaren.wdconnectivity.vo.watchman

object SetConfigurationAction : ()->Unit {
    override fun invoke() {
        return
    }
}
