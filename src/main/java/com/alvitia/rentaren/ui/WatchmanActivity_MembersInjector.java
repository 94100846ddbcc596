/*
 * Injects a ViewModelProvider.Factory into WatchmanActivity for Dagger. create wraps the provider,
 * and injectMembers fetches one factory from it and writes it through the static
 * injectViewModelFactory.
 */
package com.alvitia.rentaren.ui;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WatchmanActivity_MembersInjector implements MembersInjector<WatchmanActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WatchmanActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WatchmanActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WatchmanActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WatchmanActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(WatchmanActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Writes the activity's viewModelFactory field directly, so that field must be non-private and
    // reachable from this package, and injection has to happen before the activity reads it.
    instance.viewModelFactory = viewModelFactory;
  }
}
