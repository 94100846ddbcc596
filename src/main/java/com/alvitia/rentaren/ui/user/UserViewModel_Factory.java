/*
 * Creates UserViewModel objects from a preference helper and a user repository. get() resolves
 * them lazily through the two stored providers, and newUserViewModel is for callers that already
 * hold both values. create is a static shorthand for the constructor.
 */
package com.alvitia.rentaren.ui.user;

import com.alvitia.rentaren.repository.UserRepository;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<WatchmanPreferenceHelper> preferencesProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public UserViewModel_Factory(Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.preferencesProvider = preferencesProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserViewModel get() {
    // Both providers are asked on every call, in constructor argument order: preferences first,
    // then the repository, and a new view model is returned each time.
    return new UserViewModel(preferencesProvider.get(), userRepositoryProvider.get());
  }

  public static UserViewModel_Factory create(
      Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new UserViewModel_Factory(preferencesProvider, userRepositoryProvider);
  }

  public static UserViewModel newUserViewModel(WatchmanPreferenceHelper preferences,
      UserRepository userRepository) {
    return new UserViewModel(preferences, userRepository);
  }
}
