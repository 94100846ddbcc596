/*
 * Empty abstract module listed in AppComponent; it adds no bindings.
 */
package com.alvitia.rentaren.di.modules

import dagger.Module

@Module
abstract class FragmentBuildersModule {
}
