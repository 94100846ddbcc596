package com.rentaren.wdnetwork.di

import androidx.lifecycle.ViewModel
import com.rentaren.common.di.ViewModelKey
import com.rentaren.wdnetwork.ui.token.TokenViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * Each ViewModel needs a binding here to be found in the map under its class.
 */
@Module
abstract class NetworkViewModelModule {

    /**
     * Puts the token view model into the multibound ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(TokenViewModel::class)
    abstract fun bindTokenViewModel(tokenViewModel: TokenViewModel): ViewModel
}
