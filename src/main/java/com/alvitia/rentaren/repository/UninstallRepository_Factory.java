/*
 * Builds UninstallRepository instances for Dagger from an AppExecutors provider and an
 * UninstallService provider. create stores the providers without resolving them. get obtains one
 * value from each and routes them through newUninstallRepository, which passes executors before
 * service to the constructor.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.UninstallService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UninstallRepository_Factory implements Factory<UninstallRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<UninstallService> uninstallServiceProvider;

  public UninstallRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<UninstallService> uninstallServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.uninstallServiceProvider = uninstallServiceProvider;
  }

  @Override
  public UninstallRepository get() {
    // A new repository is built per call; providers are consulted each time rather than once at
    // construction.
    return newUninstallRepository(appExecutorsProvider.get(), uninstallServiceProvider.get());
  }

  public static UninstallRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<UninstallService> uninstallServiceProvider) {
    return new UninstallRepository_Factory(appExecutorsProvider, uninstallServiceProvider);
  }

  public static UninstallRepository newUninstallRepository(AppExecutors appExecutors,
      UninstallService uninstallService) {
    return new UninstallRepository(appExecutors, uninstallService);
  }
}
