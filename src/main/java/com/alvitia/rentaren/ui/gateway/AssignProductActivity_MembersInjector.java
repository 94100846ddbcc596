/*
 * Fills the injectable fields of a LinkProductActivity... no wait
 */
package com.alvitia.rentaren.ui.gateway;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssignProductActivity_MembersInjector implements MembersInjector<AssignProductActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public AssignProductActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  /**
   * Only wraps the two providers in a new injector, so no dependency is created until
   * injectMembers is called.
   */
  public static MembersInjector<AssignProductActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new AssignProductActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  /**
   * Calls get() on both providers on every injection, view model factory first, so whether two
   * activities receive the same objects depends on how those providers are scoped.
   */
  @Override
  public void injectMembers(AssignProductActivity instance) {
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
