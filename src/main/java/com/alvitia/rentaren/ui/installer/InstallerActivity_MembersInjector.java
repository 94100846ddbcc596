/*
 * Fills the injected fields of an InstallerActivity. Each injectMembers call takes one value from
 * each of the two providers and passes the view model factory to WatchmanActivity_MembersInjector
 * and the preference helper to InjectableActivity_MembersInjector.
 */
package com.alvitia.rentaren.ui.installer;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InstallerActivity_MembersInjector implements MembersInjector<InstallerActivity> {

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public InstallerActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public void injectMembers(InstallerActivity instance) {
    // Both providers are queried at injection time, once per call, not when the injector is built.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance,
        preferenceHelperProvider.get());
  }

  /**
   * Static factory that builds the same injector as the constructor.
   */
  public static MembersInjector<InstallerActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new InstallerActivity_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }
}
