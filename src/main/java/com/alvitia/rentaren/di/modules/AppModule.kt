/*
 * Gathers the app-level modules into one include list so the component only needs to name this
 * class; a binding supplied by two of these modules would fail at Dagger compile time.
 */
package com.alvitia.rentaren.di.modules

import com.rentaren.common.di.CommonViewModelModule
import com.rentaren.common.di.PreferenceModule
import com.rentaren.wdconnectivity.di.ConnectivityModule
import com.rentaren.wdconnectivity.di.ConnectivityViewModelModule
import com.rentaren.wdnetwork.di.NetworkModule
import com.rentaren.wdnetwork.di.NetworkViewModelModule

import dagger.Module

@Module(includes = [
    (NetworkModule::class),
    (PreferenceModule::class),
    (CommonViewModelModule::class),
    (NetworkViewModelModule::class),
    (ConnectivityViewModelModule::class),
    (ConnectivityModule::class),
    (ApiServicesModule::class),
    (DBServicesModule::class),
    (PrivateViewModelModule::class),
    (ServiceModule::class)])
class AppModule
