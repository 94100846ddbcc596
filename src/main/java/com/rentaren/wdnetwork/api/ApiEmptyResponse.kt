/*
 * Marks a successful reply that has a null body or status 204, carrying no data.
 */
package com.rentaren.wdnetwork.api

class ApiEmptyResponse<T> : ApiResponse<T>()
