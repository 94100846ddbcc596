/*
 * Groups the challenge and product repositories behind one injectable object, building both from
 * the executors and services it receives.
 */
package com.rentaren.wdconnectivity.repository

import com.rentaren.common.util.AppExecutors
import com.rentaren.wdconnectivity.api.ChallengeService
import com.rentaren.wdconnectivity.api.ProductsService

import javax.inject.Inject

class ConnectivityRepository @Inject constructor(
    private val appExecutors: AppExecutors,
    private val challengeService: ChallengeService,
    private val productsService: ProductsService
){

    /**
     * Built with a plain constructor call, so each instance holds its own challenge repository and
     * LiveData state.
     */
    val challengeRepository = ChallengeRepository(appExecutors, challengeService)

    val productRepository = ProductRepository(appExecutors, productsService)
}
