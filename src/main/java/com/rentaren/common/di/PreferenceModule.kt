package com.rentaren.common.di

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The Singleton scope shares one Context instance across the whole component.
 */
@Module
class PreferenceModule {

    /**
     * The Application serves as the Context of every preference helper.
     */
    @Provides
    @Singleton
    fun provideContext(application: Application): Context = application
}
