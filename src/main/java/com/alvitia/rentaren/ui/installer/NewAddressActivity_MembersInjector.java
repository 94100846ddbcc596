/*
 * Injects fields into a NewAddressActivity for Dagger. It holds providers for the view-model
 * factory and the preference helper. injectMembers takes one value from each provider and hands it
 * to the injector helper of the superclass that declares the field. create() is the static entry
 * point that wraps the two providers.
 */
package com.alvitia.rentaren.ui.installer;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewAddressActivity_MembersInjector implements MembersInjector<NewAddressActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public NewAddressActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  public static MembersInjector<NewAddressActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new NewAddressActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  @Override
  public void injectMembers(NewAddressActivity instance) {
    // The view-model factory is set first, then the preference helper. Each call asks its provider
    // anew, so each activity gets whatever the provider yields at that moment.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
