/*
 * Turns the builder bound as AuthenticatedRetrofit into the app's API service interfaces. Each
 * provider calls build() on the injected builder, so every service gets its own Retrofit instance,
 * and the Singleton scope means each service is created once per component.
 */
package com.alvitia.rentaren.di.modules

import com.alvitia.rentaren.api.ApplicationService
import com.alvitia.rentaren.api.GatewayService
import com.alvitia.rentaren.api.InstallerService
import com.alvitia.rentaren.api.ProductService
import com.alvitia.rentaren.api.UninstallService
import com.alvitia.rentaren.api.UserService

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import retrofit2.Retrofit

@Module
class ApiServicesModule {
    /**
     * Adding another service follows the same pattern: request the named builder, build it, then
     * create() the interface; without the Named qualifier Dagger would look for an unqualified
     * Retrofit.Builder binding instead.
     */
    @Provides
    @Singleton
    fun provideGatewayService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): GatewayService =
            retrofit.build().create(GatewayService::class.java)

    @Provides
    @Singleton
    fun provideProductService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): ProductService =
            retrofit.build().create(ProductService::class.java)

    @Provides
    @Singleton
    fun provideInstallerService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): InstallerService =
            retrofit.build().create(InstallerService::class.java)

    @Provides
    @Singleton
    fun provideUninstallService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): UninstallService =
            retrofit.build().create(UninstallService::class.java)

    @Provides
    @Singleton
    fun provideApplicationService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): ApplicationService =
            retrofit.build().create(ApplicationService::class.java)

    @Provides
    @Singleton
    fun provideUserService(@Named("AuthenticatedRetrofit") retrofit: Retrofit.Builder): UserService =
            retrofit.build().create(UserService::class.java)
}
