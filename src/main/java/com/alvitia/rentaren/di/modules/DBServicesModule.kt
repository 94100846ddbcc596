/*
 * Empty module, included by AppModule, contributing no bindings to the graph.
 */
package com.alvitia.rentaren.di.modules

import dagger.Module

@Module
class DBServicesModule {
}
