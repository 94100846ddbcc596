/*
 * Empty abstract module included by AppModule; it adds no bindings.
 */
package com.alvitia.rentaren.di.modules

import dagger.Module

@Module
abstract class ServiceModule {
}
