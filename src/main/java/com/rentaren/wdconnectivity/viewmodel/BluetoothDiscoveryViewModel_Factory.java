/*
 * Builds BluetoothDiscoveryViewModel instances for Dagger from a Context and a
 * ConnectivityRepository, each taken from its own Provider at call time rather than when the
 * factory is built.
 */
package com.rentaren.wdconnectivity.viewmodel;

import android.content.Context;

import com.rentaren.wdconnectivity.repository.ConnectivityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothDiscoveryViewModel_Factory implements Factory<BluetoothDiscoveryViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  public BluetoothDiscoveryViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConnectivityRepository> connectivityRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
  }

  /**
   * Asks both providers on every call and passes their results straight to the constructor, so
   * each get() yields a new view model; whether the context and repository are shared depends on
   * the providers.
   */
  @Override
  public BluetoothDiscoveryViewModel get() {
    return new BluetoothDiscoveryViewModel(contextProvider.get(), connectivityRepositoryProvider.get());
  }

  public static BluetoothDiscoveryViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConnectivityRepository> connectivityRepositoryProvider) {
    return new BluetoothDiscoveryViewModel_Factory(contextProvider, connectivityRepositoryProvider);
  }

  /**
   * Builds the view model directly from values the caller already holds, without going through the
   * providers.
   */
  public static BluetoothDiscoveryViewModel newBluetoothDiscoveryViewModel(Context context,
      ConnectivityRepository connectivityRepository) {
    return new BluetoothDiscoveryViewModel(context, connectivityRepository);
  }
}
