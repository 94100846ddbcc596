/*
 * Supplies the ConnectionSpec from NetworkModule.provideConnectionSpecs and takes no dependencies.
 * The client factories in this package accept a ConnectionSpec provider, which this factory can
 * serve as.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.ConnectionSpec;

public final class NetworkModule_ProvideConnectionSpecsFactory implements Factory<ConnectionSpec> {
  private final NetworkModule module;

  public NetworkModule_ProvideConnectionSpecsFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ConnectionSpec get() {
    return proxyProvideConnectionSpecs(module);
  }

  public static NetworkModule_ProvideConnectionSpecsFactory create(NetworkModule module) {
    return new NetworkModule_ProvideConnectionSpecsFactory(module);
  }

  /**
   * Calls the module each time and throws NullPointerException if it returns null.
   */
  public static ConnectionSpec proxyProvideConnectionSpecs(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideConnectionSpecs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
