package com.rentaren.wdconnectivity.ble

import no.nordicsemi.android.ble.BleManagerCallbacks

/**
 * Callback type for WDManager, adding nothing to the library's BleManagerCallbacks.
 */
interface WDManagerCallbacks : BleManagerCallbacks
