/*
 * Fills the injected fields of an AssetNIFAssignActivity. Each injectMembers call takes one value
 * from each provider and passes the view model factory to WatchmanActivity_MembersInjector and the
 * preference helper to InjectableActivity_MembersInjector. The injector holds only these two
 * providers.
 */
package com.alvitia.rentaren.ui.installer;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssetNIFAssignActivity_MembersInjector
    implements MembersInjector<AssetNIFAssignActivity> {

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public AssetNIFAssignActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public void injectMembers(AssetNIFAssignActivity instance) {
    // Values are fetched at injection time, not at construction, so the providers decide what each
    // injected instance receives.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance,
        preferenceHelperProvider.get());
  }

  /**
   * Static factory that builds the same injector as the constructor.
   */
  public static MembersInjector<AssetNIFAssignActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new AssetNIFAssignActivity_MembersInjector(viewModelFactoryProvider,
        preferenceHelperProvider);
  }
}
