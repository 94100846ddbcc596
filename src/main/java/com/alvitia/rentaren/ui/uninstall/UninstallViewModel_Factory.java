/*
 * Builds UninstallViewModel instances for dependency injection: get() asks the stored provider for
 * an UninstallRepository on each call and passes it to a new view model, while
 * newUninstallViewModel does the same from a repository the caller already holds.
 */
package com.alvitia.rentaren.ui.uninstall;

import com.alvitia.rentaren.repository.UninstallRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UninstallViewModel_Factory implements Factory<UninstallViewModel> {
  private final Provider<UninstallRepository> uninstallRepositoryProvider;

  public UninstallViewModel_Factory(
      Provider<UninstallRepository> uninstallRepositoryProvider) {
    this.uninstallRepositoryProvider = uninstallRepositoryProvider;
  }

  @Override
  public UninstallViewModel get() {
    // Every call returns a new view model; nothing is cached here.
    return new UninstallViewModel(uninstallRepositoryProvider.get());
  }

  public static UninstallViewModel_Factory create(
      Provider<UninstallRepository> uninstallRepositoryProvider) {
    return new UninstallViewModel_Factory(uninstallRepositoryProvider);
  }

  public static UninstallViewModel newUninstallViewModel(UninstallRepository uninstallRepository) {
    return new UninstallViewModel(uninstallRepository);
  }
}
