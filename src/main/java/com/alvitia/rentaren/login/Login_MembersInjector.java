/*
 * Injects Login with a view-model factory and a preference helper, taken from providers passed
 * through create or the constructor.
 */
package com.alvitia.rentaren.login;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("QualifierOrScopeAnnotationOnInjectMethod")
public final class Login_MembersInjector implements MembersInjector<Login> {
  /**
   * Stored without being resolved; it is queried only inside injectMembers.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public Login_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  public static MembersInjector<Login> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new Login_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  /**
   * Both values are obtained on each call and written through the static helpers of the two
   * injector classes. If the first provider throws, injection stops before the preference helper
   * is set.
   */
  @Override
  public void injectMembers(Login instance) {
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
