/*
 * Pairs a TCP device id with a battery value that defaults to -1.
 */
package com.rentaren.common.vo.models

data class WDTcpDevice(var id: Int = 0, var battery: Int = -1)
