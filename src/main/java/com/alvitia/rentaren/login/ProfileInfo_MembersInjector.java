/*
 * Dagger injector that supplies ProfileInfo with a view-model factory and a preference helper,
 * reading both from providers at injection time.
 */
package com.alvitia.rentaren.login;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("QualifierOrScopeAnnotationOnInjectMethod")
public final class ProfileInfo_MembersInjector implements MembersInjector<ProfileInfo> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public ProfileInfo_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  /**
   * Static factory equivalent to the constructor; it only stores the providers.
   */
  public static MembersInjector<ProfileInfo> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new ProfileInfo_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  /**
   * Receives the ProfileInfo instance to fill. The factory is fetched and set before the
   * preference helper, each through the static method of the helper injector that owns it.
   */
  @Override
  public void injectMembers(ProfileInfo instance) {
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
