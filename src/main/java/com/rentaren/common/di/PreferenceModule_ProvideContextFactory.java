/*
 * Supplies a Context to Dagger by calling PreferenceModule.provideContext with an Application
 * taken from its provider; get reads the provider on each call, so no Context is held here.
 */
package com.rentaren.common.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferenceModule_ProvideContextFactory implements Factory<Context> {
  private final PreferenceModule module;

  private final Provider<Application> applicationProvider;

  public PreferenceModule_ProvideContextFactory(PreferenceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return proxyProvideContext(module, applicationProvider.get());
  }

  public static PreferenceModule_ProvideContextFactory create(PreferenceModule module,
      Provider<Application> applicationProvider) {
    return new PreferenceModule_ProvideContextFactory(module, applicationProvider);
  }

  /**
   * checkNotNull throws a NullPointerException carrying the given message if provideContext
   * returns null, so this method never hands a null Context to callers.
   */
  public static Context proxyProvideContext(PreferenceModule instance, Application application) {
    return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
