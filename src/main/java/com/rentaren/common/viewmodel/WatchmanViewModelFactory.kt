/*
 * Supplies ViewModel instances to ViewModelProvider from an injected map of class keys to
 * providers. Each create call looks up a provider for the requested class and asks it for a new
 * instance.
 */
package com.rentaren.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class WatchmanViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>,
        @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Exact match first, otherwise the first registered class assignable to modelClass
        val creator = creators[modelClass]
            ?: creators.entries.firstOrNull {
                modelClass.isAssignableFrom(it.key)
            }?.value
        ?: throw IllegalArgumentException("unknown model class $modelClass")
        // Any exception from the provider's get is rethrown wrapped in a RuntimeException. The
        // cast to T is unchecked under erasure, so it cannot fail inside this method.
        try {
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
