/*
 * Supplies WatchmanPreferenceHelper objects built from a Context. get() resolves the context
 * provider on each call and wraps the result in a new helper. newWatchmanPreferenceHelper skips
 * the provider for callers that already hold a Context.
 */
package com.alvitia.rentaren.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WatchmanPreferenceHelper_Factory implements Factory<WatchmanPreferenceHelper> {
  private final Provider<Context> contextProvider;

  public WatchmanPreferenceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WatchmanPreferenceHelper get() {
    return new WatchmanPreferenceHelper(contextProvider.get());
  }

  public static WatchmanPreferenceHelper_Factory create(Provider<Context> contextProvider) {
    return new WatchmanPreferenceHelper_Factory(contextProvider);
  }

  public static WatchmanPreferenceHelper newWatchmanPreferenceHelper(Context context) {
    return new WatchmanPreferenceHelper(context);
  }
}
