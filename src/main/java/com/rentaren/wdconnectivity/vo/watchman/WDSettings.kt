package com.rentaren.wdconnectivity.vo.watchman

/**
 * Definition of a Door Settings Object
 */
open class WDSettings
