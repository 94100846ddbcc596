/*
 * Fills the injected fields of an InjectableActivity. injectMembers takes a value from each of the
 * two Providers held since construction. It writes the view-model factory through the static
 * helper of WatchmanActivity_MembersInjector and the preference helper through this class's own
 * static setter. create is a static factory that builds the same injector from the same two
 * Providers.
 */
package com.alvitia.rentaren.di;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectableActivity_MembersInjector implements MembersInjector<InjectableActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public InjectableActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public void injectMembers(InjectableActivity instance) {
    // The view-model factory field is set by WatchmanActivity_MembersInjector's helper, so its
    // assignment is not in this class. That field is set before the preference helper.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }

  public static MembersInjector<InjectableActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new InjectableActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  public static void injectPreferenceHelper(InjectableActivity instance,
      WatchmanPreferenceHelper preferenceHelper) {
    // This is a direct field write, so preferenceHelper cannot be private. A null instance throws
    // NullPointerException here.
    instance.preferenceHelper = preferenceHelper;
  }
}
