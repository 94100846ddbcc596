/*
 * Provides singleton Retrofit implementations of the challenge and products APIs, each built from
 * the builder bound under the "AuthenticatedRetrofit" name.
 */
package com.rentaren.wdconnectivity.di

import com.rentaren.wdconnectivity.api.ChallengeService
import com.rentaren.wdconnectivity.api.ProductsService
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
class ConnectivityModule {

    @Provides
    @Singleton
    fun provideChallengeService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): ChallengeService {
        // Each provider calls build() on the injected builder, so the two services get separate
        // Retrofit instances.
        return retrofit.build().create(ChallengeService::class.java)
    }

    @Provides
    @Singleton
    fun provideProductsService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): ProductsService {
        return retrofit.build().create(ProductsService::class.java)
    }
}
