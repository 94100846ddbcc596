/*
 * Root Dagger graph: merges the listed modules under singleton scope and fills the injected fields
 * of the RentaRen application object.
 */
package com.alvitia.rentaren.di.components

import android.app.Application

import com.alvitia.rentaren.RentaRen
import com.alvitia.rentaren.di.ActivityModule
import com.alvitia.rentaren.di.modules.AppModule
import com.alvitia.rentaren.di.modules.FragmentBuildersModule

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule

import javax.inject.Singleton

@Singleton
@Component(modules = [
    (AndroidInjectionModule::class),
    (AppModule::class),
    (ActivityModule::class),
    (FragmentBuildersModule::class)])
interface AppComponent {
    fun inject(privateApp: RentaRen)

    @Component.Builder
    interface Builder {
        fun build(): AppComponent

        // Required before build(); the bound value is what the graph injects wherever Application
        // is requested.
        @BindsInstance
        fun application(application: Application): Builder
    }
}
