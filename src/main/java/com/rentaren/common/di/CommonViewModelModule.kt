package com.rentaren.common.di

import androidx.lifecycle.ViewModelProvider
import com.rentaren.common.viewmodel.WatchmanViewModelFactory
import dagger.Binds
import dagger.Module

@Module
abstract class CommonViewModelModule {

    /**
     * Every screen asking for a ViewModelProvider.Factory gets the one map-backed factory.
     */
    @Binds
    abstract fun bindViewModelFactory(factory: WatchmanViewModelFactory): ViewModelProvider.Factory
}
