/*
 * Produces InstallerRepository instances for Dagger. The factory holds an AppExecutors provider
 * and an InstallerService provider, which create wires in. get resolves each once per call and
 * passes the pair to newInstallerRepository, the single place that invokes the constructor.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.InstallerService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InstallerRepository_Factory implements Factory<InstallerRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<InstallerService> installerServiceProvider;

  public InstallerRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<InstallerService> installerServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.installerServiceProvider = installerServiceProvider;
  }

  @Override
  public InstallerRepository get() {
    // Each call yields a separate InstallerRepository, even if the providers hand back the same
    // executors and service.
    return newInstallerRepository(appExecutorsProvider.get(), installerServiceProvider.get());
  }

  public static InstallerRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<InstallerService> installerServiceProvider) {
    return new InstallerRepository_Factory(appExecutorsProvider, installerServiceProvider);
  }

  public static InstallerRepository newInstallerRepository(AppExecutors appExecutors,
      InstallerService installerService) {
    return new InstallerRepository(appExecutors, installerService);
  }
}
