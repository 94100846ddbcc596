package com.rentaren.wdnetwork.vo

/**
 * Status of a resource that is provided to the UI.
 */
enum class Status {
    /**
     * Code that switches on these values relies on these three being the only states.
     */
    SUCCESS,
    ERROR,
    LOADING
}
