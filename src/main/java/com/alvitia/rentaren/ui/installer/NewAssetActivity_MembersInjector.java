/*
 * Performs Dagger member injection for NewAssetActivity. The constructor stores a provider for the
 * view-model factory and one for the preference helper. injectMembers takes a value from each and
 * sets it through the helper of the superclass that owns that field. The static create() builds
 * the injector from the two providers.
 */
package com.alvitia.rentaren.ui.installer;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewAssetActivity_MembersInjector implements MembersInjector<NewAssetActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public NewAssetActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  public static MembersInjector<NewAssetActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new NewAssetActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  @Override
  public void injectMembers(NewAssetActivity instance) {
    // Injection order is view-model factory first, then preference helper, with a fresh provider
    // lookup for each activity instance.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
