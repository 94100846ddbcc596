/*
 * Builds a new PreferenceHelper each time get is called, from a Context pulled from the provider
 * at that moment; nothing is cached.
 */
package com.rentaren.common.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceHelper_Factory implements Factory<PreferenceHelper> {
  private final Provider<Context> contextProvider;

  public PreferenceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceHelper get() {
    return new PreferenceHelper(contextProvider.get());
  }

  public static PreferenceHelper_Factory create(Provider<Context> contextProvider) {
    return new PreferenceHelper_Factory(contextProvider);
  }

  /**
   * Lets a caller build one directly from a Context, without going through a Provider.
   */
  public static PreferenceHelper newPreferenceHelper(Context context) {
    return new PreferenceHelper(context);
  }
}
