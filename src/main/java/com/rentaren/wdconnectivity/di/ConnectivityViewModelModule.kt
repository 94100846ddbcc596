/*
 * Registers BluetoothDiscoveryViewModel in Dagger's multibound ViewModel map under its own class
 * key, so a factory reading that map can create it.
 */
package com.rentaren.wdconnectivity.di

import androidx.lifecycle.ViewModel
import com.rentaren.common.di.ViewModelKey
import com.rentaren.wdconnectivity.viewmodel.BluetoothDiscoveryViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ConnectivityViewModelModule {


    @Binds
    @IntoMap
    @ViewModelKey(BluetoothDiscoveryViewModel::class)
    abstract fun bindBluetoothDiscoveryViewModel(bluetoothDiscoveryViewModel: BluetoothDiscoveryViewModel): ViewModel

}
