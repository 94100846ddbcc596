package com.rentaren.wdnetwork.vo.response

/**
 * SPECIFIC ACTIONS
 */
class OkResponse constructor() : StatusResponse("ok")
