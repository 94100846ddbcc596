/*
 * Assembles UserRepository objects for Dagger: create keeps an AppExecutors provider and a
 * UserService provider, and get resolves both and forwards them to newUserRepository, which builds
 * the repository from executors and service.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.UserService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<UserService> userServiceProvider;

  public UserRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<UserService> userServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public UserRepository get() {
    // Resolving the providers here, not in the constructor, means each get returns a new
    // UserRepository.
    return newUserRepository(appExecutorsProvider.get(), userServiceProvider.get());
  }

  public static UserRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<UserService> userServiceProvider) {
    return new UserRepository_Factory(appExecutorsProvider, userServiceProvider);
  }

  public static UserRepository newUserRepository(AppExecutors appExecutors, UserService userService) {
    return new UserRepository(appExecutors, userService);
  }
}
