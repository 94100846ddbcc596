/*
 * Fills the injectable fields of a LinkProductActivity for Dagger. The injector holds two
 * providers and defers resolving them. On each injectMembers call, it fetches one value from each
 * provider and passes it, with the activity, to the static inject helpers on the WatchmanActivity
 * and InjectableActivity injectors.
 */
package com.alvitia.rentaren.ui.gateway;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkProductActivity_MembersInjector implements MembersInjector<LinkProductActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public LinkProductActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  /**
   * Only stores the providers in a new injector, so nothing is resolved until an activity is
   * injected.
   */
  public static MembersInjector<LinkProductActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new LinkProductActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  /**
   * Calls get() on both providers for each activity injected, view model factory first, so whether
   * the objects are shared between activities depends on how those providers are scoped.
   */
  @Override
  public void injectMembers(LinkProductActivity instance) {
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
