/*
 * Status response that adds an integer android_version, which defaults to zero when no value is
 * passed.
 */
package com.alvitia.rentaren.vo.application

import com.rentaren.wdnetwork.vo.response.StatusResponse

class ApplicationInfoResponse(val android_version: Int = 0) : StatusResponse()
