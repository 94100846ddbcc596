/*
 * Supplies the OkHttpClient built by NetworkModule.provideAuthenticatedClient, feeding it a
 * ConnectionSpec and a PreferenceHelper taken from providers. get() resolves both dependencies and
 * hands them to the static proxy, which calls the module and rejects a null result.
 */
package com.rentaren.wdnetwork.di;

import com.rentaren.common.util.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAuthenticatedClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<ConnectionSpec> connectionSpecProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  public NetworkModule_ProvideAuthenticatedClientFactory(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    this.module = module;
    this.connectionSpecProvider = connectionSpecProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  /**
   * Each call resolves both providers again, connection spec first and then preference helper, and
   * invokes the module again; this factory keeps no result of its own.
   */
  @Override
  public OkHttpClient get() {
    return proxyProvideAuthenticatedClient(module, connectionSpecProvider.get(), preferenceHelperProvider.get());
  }

  public static NetworkModule_ProvideAuthenticatedClientFactory create(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    return new NetworkModule_ProvideAuthenticatedClientFactory(module, connectionSpecProvider, preferenceHelperProvider);
  }

  public static OkHttpClient proxyProvideAuthenticatedClient(NetworkModule instance,
      ConnectionSpec connectionSpec, PreferenceHelper preferenceHelper) {
    // Dagger's Preconditions.checkNotNull throws a NullPointerException carrying this message if
    // the module returns null, so consumers never receive a null client.
    return Preconditions.checkNotNull(instance.provideAuthenticatedClient(connectionSpec, preferenceHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
