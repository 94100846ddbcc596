/*
 * Builds InstallerViewModel instances under Dagger's Factory contract. The three providers are
 * fixed at construction, and each get() call asks every provider for a value and passes the three
 * values to the static helper that calls the view-model constructor. create() and
 * newInstallerViewModel() let generated code build the factory or the model without holding an
 * instance.
 */
package com.alvitia.rentaren.ui.installer;

import com.alvitia.rentaren.repository.InstallerRepository;
import com.alvitia.rentaren.repository.ProductRepository;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InstallerViewModel_Factory implements Factory<InstallerViewModel> {
  private final Provider<WatchmanPreferenceHelper> preferencesProvider;

  private final Provider<InstallerRepository> installerRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  public InstallerViewModel_Factory(Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<InstallerRepository> installerRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider) {
    this.preferencesProvider = preferencesProvider;
    this.installerRepositoryProvider = installerRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
  }

  @Override
  public InstallerViewModel get() {
    // The providers are asked again on every call, so whether the repositories are shared or new
    // is decided by the providers, not here.
    return newInstallerViewModel(preferencesProvider.get(), installerRepositoryProvider.get(), productRepositoryProvider.get());
  }

  public static InstallerViewModel_Factory create(
      Provider<WatchmanPreferenceHelper> preferencesProvider,
      Provider<InstallerRepository> installerRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider) {
    return new InstallerViewModel_Factory(preferencesProvider, installerRepositoryProvider, productRepositoryProvider);
  }

  /**
   * Static path that skips the providers; the argument order matches the InstallerViewModel
   * constructor.
   */
  public static InstallerViewModel newInstallerViewModel(WatchmanPreferenceHelper preferences,
      InstallerRepository installerRepository, ProductRepository productRepository) {
    return new InstallerViewModel(preferences, installerRepository, productRepository);
  }
}
