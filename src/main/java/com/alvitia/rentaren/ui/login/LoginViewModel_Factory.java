/*
 * Supplies LoginViewModel instances built from two providers, one for the preference helper and
 * one for the user repository; get fetches both on each call and passes them to the constructor in
 * that order.
 */
package com.alvitia.rentaren.ui.login;

import com.alvitia.rentaren.repository.UserRepository;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<WatchmanPreferenceHelper> preferencesProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public LoginViewModel_Factory(Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.preferencesProvider = preferencesProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Argument order matches the constructor: preferences first, repository second.
    return new LoginViewModel(preferencesProvider.get(), userRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new LoginViewModel_Factory(preferencesProvider, userRepositoryProvider);
  }

  /**
   * Builds the view model from values the caller already has, without touching any provider.
   */
  public static LoginViewModel newLoginViewModel(WatchmanPreferenceHelper preferences,
      UserRepository userRepository) {
    return new LoginViewModel(preferences, userRepository);
  }
}
